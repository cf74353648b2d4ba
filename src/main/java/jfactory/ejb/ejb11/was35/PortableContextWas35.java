package jfactory.ejb.ejb11.was35;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import jfactory.util.Propiedades;

/**
 * Implementación de un contexto para WebSphere 3.5 basado en la
 * implementación de las versiones 1.1 de la especificación EJB.
 * Permite indicar el usuario y la contraseña con que se obtienen
 * las conexiones JDBC del origen de datos.
 *
 * Clase jfactory.util.Log: Sin traza.
 */

public final class PortableContextWas35 
 extends jfactory.ejb.ejb11.PortableContext11 
 implements java.io.Serializable
 {
  /** El nombre del usuario para acceder al último origen de datos accedido. */
  private String userName = null;

  /** La contraseña del usuario para acceder al último origen de datos accedido. */
  private String password = null;

  static {
   // The flag is set as soon as this class is loaded, and it stays set for every context in the
   // JVM.
   runningInWas35 = true;
  }

  @Override
  public java.sql.Connection lookupJDBC(String resourceName) throws Exception {
   // The value is parsed only on a cache miss. The user and password stay those of the cached name
   // until a different name is looked up.
   if (_dataSourceName == null || _dataSource == null || _dataSourceName.equals(resourceName) == false) {
    // El valor asociado al nombre tiene la forma
    // "usuario[:contraseña]@nombre_JNDI"; sin "@" es directamente
    // el nombre JNDI del origen de datos.
    String userGroup = (String) getAny(resourceName);
    // Only an "@" after index 0 separates the user. For example, "usr:pwd@jdbc/Pool" gives user
    // "usr", password "pwd" and JNDI name "jdbc/Pool". A value that starts with "@" is used whole
    // as the JNDI name.
    int groupStart = userGroup.indexOf("@");
    if (groupStart > 0) {
     this.userName = userGroup.substring(0, groupStart);
     // A user without ":" leaves the password null. A ":" at index 0 is not a separator, so the
     // user keeps it.
     int passStart = this.userName.indexOf(":");
     if (passStart > 0) {
      this.password = this.userName.substring(passStart + 1);
      this.userName = this.userName.substring(0, passStart);
     } else {
      this.password = null;
     }
     userGroup = userGroup.substring(groupStart + 1);
    } else {
     // No hay usuario ni contraseña, la conexión se obtiene
     // directamente del origen de datos.
     this.userName = null;
     this.password = null;
    }
    // Recuerda el nombre buscado y obtiene el origen de datos con el
    // nombre JNDI sin el usuario ni la contraseña.
    _dataSourceName = resourceName;
    _dataSource = (DataSource) getInitialContext().lookup(userGroup);
   }

   Connection connection;
   // Credentials are passed only when a user was given. The password may be null here.
   if (this.userName != null) {
    connection = _dataSource.getConnection(this.userName, this.password);
   } else {
    connection = _dataSource.getConnection();
   }
   return connection;
  } /* lookupJDBC */

  /**
   * Escribe el estado activo de este contexto. Para ello, pone
   * el entorno del bean, el home, el objeto EJB y el origen de datos
   * con su nombre a null mientras se escribe el resto, y después
   * restaura el entorno, el contexto JNDI, el home y el objeto EJB.
   * @param out El stream de salida donde escribir el objeto.
   */

  private void writeObject(ObjectOutputStream out)
   throws IOException 
   {
    Propiedades ejbEnvironment = _ejbEnvironment;
    InitialContext jndiContext = _jndiContext;
    EJBHome ejbHome = _ejbHome;
    EJBObject ejbObject = _ejbObject;
    _ejbEnvironment = null;
    _ejbHome = null;
    _ejbObject = null;
    _dataSourceName = null;
    _dataSource = null;

    try {
     // Escribe todo lo demás.
     out.defaultWriteObject();
    } finally {
     _ejbEnvironment = ejbEnvironment;
     _jndiContext = jndiContext;
     _ejbHome = ejbHome;
     _ejbObject = ejbObject;
    }
   } /* writeObject */

  /**
   * Lee un objeto de una sesión; los errores de lectura llegan al llamante.
   * @param in El stream de entrada desde donde leer el objeto.
   */

  private void readObject(ObjectInputStream in)
   throws IOException, ClassNotFoundException 
   {
    // Lee todo.
    in.defaultReadObject();
   } /* readObject */

 } /* PortableContextWas35 */
