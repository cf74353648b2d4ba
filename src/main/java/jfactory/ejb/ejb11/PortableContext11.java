package jfactory.ejb.ejb11;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Principal;
import java.sql.Connection;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import jfactory.ejb.PortableContextException;
import jfactory.util.Propiedades;

/**
 * Implementación de la interfaz PortableContext para versiones 1.1 de
 * EJB. Se basa en el modelo de JNDI, desde el cual se buscan los
 * diferentes componentes JDBC o EJB, y accede al contexto EJB para
 * recuperar la identidad del usuario invocador.
 * Mantiene el objeto "DataSource" del último objeto JDBC buscado y el
 * nombre con que se buscó, para no volver a buscar el mismo objeto en el
 * servidor de nombres.
 *  
 * Clase jfactory.util.Log: Sin traza.
 */

public class PortableContext11 
 extends jfactory.ejb.PortableContext 
 implements java.io.Serializable
 {

  /** El origen de datos del último objeto JDBC buscado. */
  public DataSource _dataSource = null;

  /** El nombre JNDI del último objeto JDBC buscado. */
  public String _dataSourceName = null;

  @Override
  public Principal getCallerPrincipal() {
   return _ejbContext.getCallerPrincipal();
  } /* getCallerPrincipal */

  @Override
  public boolean isCallerInRole(String role) {
   return _ejbContext.isCallerInRole(role);
  } /* isCallerInRole */

  @Override
  public Object lookup(String resourceName, Class expectedClass) throws PortableContextException {
   Object object;
   try {
    // Keep the jdbc branch before the generic "java:comp/env/" branch, since JDBC names also start
    // with "java:comp/env/". Otherwise they would go through getAny instead of lookupJDBC.
    if (resourceName.startsWith("java:comp")) {
     if (resourceName.startsWith("java:comp/env/jdbc/")) {
      object = lookupJDBC(resourceName);
     } else if (resourceName.equals("java:comp/env") || resourceName.equals("java:comp/env/")) {
      object = getEJBEnvironment();
     } else if (resourceName.startsWith("java:comp/env/")) {
      object = objectWrapper(getAny(resourceName), expectedClass);
     } else if (resourceName.equals("java:comp") || resourceName.equals("java:comp/")) {
      // The bare "java:comp" name returns the factory's application context, and expectedClass is
      // ignored.
      object = _factory.getApplicationContext();
     } else {
      object = objectWrapper(getAny(resourceName), expectedClass);
     }
    } else {
     object = objectWrapper(getAny(resourceName), expectedClass);
    }
   } catch (Exception e) {
    // Every failure is wrapped with the name in the message, including a null name that fails in
    // startsWith. The original exception is kept as the cause.
    throw new PortableContextException(new StringBuffer().append("Exception looking up the object named \"").append(resourceName).append("\":\n").append(e.getMessage()).toString(), e);
   }
   return object;
  } /* lookup */

  @Override
  public Connection lookupJDBC(String resourceName) throws Exception {
   // The DataSource is reused only when the same name is asked for again. Any other name replaces
   // the cached pair, and each call still opens a new connection.
   if (_dataSourceName == null || _dataSource == null || _dataSourceName.equals(resourceName) == false) {
    _dataSource = (DataSource) getInitialContext().lookup(resourceName);
    // The name is stored only after the lookup and cast succeed, so a failed lookup leaves the
    // previous name and DataSource paired.
    _dataSourceName = resourceName;
   }

   return _dataSource.getConnection();
  } /* lookupJDBC */

  @Override
  public EJBHome lookupEJB(String objectName) throws Exception {
   return (EJBHome) getInitialContext().lookup(objectName);
  } /* lookupEJB */

  /**
   * Crea un InitialContext para acceder al servidor de nombres. El
   * contexto de búsqueda dependerá de que el cliente sea remoto o no.
   * @return El contexto de búsqueda de objetos para el EJB.
   * @exception Exception Si ocurre alguna excepción.
   */

  public InitialContext createInitialContext()
   throws Exception 
   {
    if (!isRemoteClient()) {
     // Accede el contexto de JNDI local.
     return new InitialContext();
    }
    // Obtiene el contexto del cliente utilizando el contexto
    // de la aplicación.
    return new InitialContext(_factory.getApplicationContext());
   } /* createInitialContext */

  /**
   * Crea el entorno de acceso al servidor EJB. Si hay un contexto EJB,
   * el entorno se crea a partir del InitialContext; si no, se crea vacío.
   * @return El entorno de acceso al servidor EJB.
   * @exception Exception Si ocurre alguna excepción.
   */

  @Override
  public Propiedades createEJBEnvironment()
   throws Exception 
   {
    Propiedades properties = null;

    // Crea el entorno a partir del contexto de búsqueda de
    // objetos JNDI o un nuevo entorno.
    if (getEJBContext() != null) {
     // Conecta el contexto local, existente en el servidor.
     properties = new Propiedades(createInitialContext());
    } else {
     properties = new Propiedades();
    }
    return properties;
   } /* createEJBEnvironment */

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
    // The data source and its name are not restored in the finally. After a write, the next
    // lookupJDBC repeats the JNDI lookup.
    _dataSourceName = null;
    _dataSource = null;

    try {
     // Escribe todo lo demás.
     out.defaultWriteObject();
    } finally {
     // Restoring inside finally keeps these references on the live object even when writing fails.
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

 } /* PortableContext11 */
