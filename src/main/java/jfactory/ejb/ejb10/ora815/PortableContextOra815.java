package jfactory.ejb.ejb10.ora815;

import java.sql.DriverManager;

import javax.ejb.EJBHome;

/**
 * Implementación de un contexto para Oracle8i Release 8.1.5.
 * Esta clase sobreescribe únicamente los métodos que acceden a
 * objetos JDBC y EJB. Las conexiones JDBC se obtienen directamente
 * del DriverManager, sin acudir al servidor de nombres, y la conexión
 * por defecto es la del servidor interno de Oracle.
 *
 * Clase jfactory.util.Log: Sin traza.
 */

public final class PortableContextOra815 extends jfactory.ejb.ejb10.PortableContext10
 {

  @Override
  public final java.sql.Connection lookupJDBC(String resourceName) throws Exception {
   // The default resource name opens a connection through Oracle's server-side internal driver
   // URL, so no JNDI lookup is made.
   if (resourceName.equals("java:comp/env/jdbc/default")) {
    return DriverManager.getConnection("jdbc:oracle:kprb:");
   }
   // Any other name has its "java:comp/env/jdbc/" prefix removed and the rest is used as the JDBC
   // URL itself. For example, "java:comp/env/jdbc/X" opens "X". The prefix is not checked: the
   // first 19 characters are dropped whatever they are.
   return DriverManager.getConnection(resourceName.substring("java:comp/env/jdbc/".length()));
  } /* lookupJDBC */

  @Override
  public final EJBHome lookupEJB(String objectName) throws Exception {
   String providerUrl = (String) this.lookup("java:comp/java.naming.provider.url", String.class);
   // The EJB name loses its first characters, the length of "java:comp/env/ejb/", whether or not
   // it carries that prefix. The provider URL found under "java:comp" is put in front of the rest.
   return (EJBHome) getInitialContext().lookup(providerUrl + objectName.substring("java:comp/env/ejb/".length()));
  } /* lookupEJB */

 } /* PortableContextOra815 */
