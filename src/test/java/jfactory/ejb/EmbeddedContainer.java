package jfactory.ejb;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Arranca una sola vez OpenEJB embebido con el contexto de aplicacion por defecto
 * (propertyFiles/context.properties), crea la tabla SEQUENCES con sql/sequences.sql y
 * enlaza el origen de datos "default" en el java:comp/env de los clientes.
 */
public final class EmbeddedContainer
{
  private static DataSource dataSource = null;

  /**
   * Synchronized and cached, so the container starts and the table is created only once for all
   * tests.
   */
  public static synchronized DataSource start() throws Exception
  {
    if (dataSource == null) {
      InitialContext ic = new PortableContextFactory().createPortableContext().getInitialContext();
      DataSource ds = (DataSource) ic.lookup("openejb:Resource/default");
      InputStream in = EmbeddedContainer.class.getResourceAsStream("/sql/sequences.sql");
      // Comments are stripped and the trailing semicolon removed below, because the script is run
      // as a single statement.
      String script = new String(in.readAllBytes(), "UTF-8").replaceAll("--[^\n]*", "");
      try (Connection c = ds.getConnection(); Statement st = c.createStatement()) {
        st.execute(script.trim().replaceAll(";$", ""));
      }
      // Fuera de un bean OpenEJB no da referencias a recursos en java:comp/env.
      ((Context) ic.lookup("java:comp/env")).createSubcontext("jdbc").bind("default", ds);
      dataSource = ds;
    }
    return dataSource;
  }
}
