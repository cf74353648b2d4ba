/*
 * Implements PortableContext on top of an EJB 1.0 style EJBContext. Environment, caller identity
 * and role checks come from that context. lookup maps "java:comp" names onto the factory's
 * application context, the EJB environment, the log service, EJB homes, JDBC connections, or
 * single values converted to a requested class. Loading the class turns off the DriverManager log
 * stream.
 */
package jfactory.ejb.ejb10;

import java.security.Principal;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.ejb.EJBContext;
import javax.ejb.EJBHome;
import javax.naming.InitialContext;

import jfactory.ejb.PortableContext;
import jfactory.ejb.PortableContextException;
import jfactory.util.Propiedades;

public class PortableContext10 extends PortableContext{

    /**
     * Runs once at class load; a failure is only reported on standard error, so loading still
     * succeeds.
     */
    static
    {
        try
        {
            DriverManager.setLogStream(null);
        }
        catch(Throwable t)
        {
            System.err.println(new StringBuffer("Exception disabling the JDBC logger: ").append(t.toString()).toString());
        }
    }

    /**
     * Without an EJB context, the result is an empty Propiedades and not null.
     */
    public Propiedades createEJBEnvironment()
    {
      Propiedades properties = null;
      EJBContext ejbCtx = getEJBContext();
      if(ejbCtx != null)
          properties = new Propiedades(ejbCtx.getEnvironment());
      else
          properties = new Propiedades();
      return properties;
    }


    public Principal getCallerPrincipal()
    {
        return getEJBContext().getCallerIdentity();
    }

    /**
     * The role name is wrapped in a RoleIdentity because this context checks roles against
     * Identity objects.
     */
    public boolean isCallerInRole(String role)
    {
        return getEJBContext().isCallerInRole(new RoleIdentity(role));
    }

    /**
     * A null name returns null, and any name not starting with "java:comp" gets "java:comp/env/"
     * in front, so "jdbc/x" becomes "java:comp/env/jdbc/x".
     */
    public Object lookup(String cadena,Class c) throws PortableContextException
    {
        if (cadena == null)
            return null;
        if (!cadena.startsWith("java:comp"))
        {
            cadena = new StringBuffer("java:comp/env/").append(cadena).toString();
        }

        Object o = null;

        try
        {
            // Order matters: the "ejb/" and "jdbc/" prefixes must be tested before the generic
            // "java:comp/env/" branch, which would otherwise catch them.
            if (cadena.equals("java:comp") || cadena.equals("java:comp/"))
                o = _factory.getApplicationContext();
            else
            if (cadena.equals("java:comp/env") || cadena.equals("java:comp/env/"))
                o = getEJBEnvironment();
            else
            if (cadena.equals("java:comp/env/logService"))
                o = getLogService();
            else
            if (cadena.startsWith("java:comp/env/ejb/"))
                o = getEJBHome(cadena);
            else
            if (cadena.startsWith("java:comp/env/jdbc/"))
                o = lookupJDBC(cadena);
            else
            if (cadena.startsWith("java:comp/env/"))
            {
                // The key drops the "java:comp/env/" prefix; a non-String class makes
                // objectWrapper convert the value.
                String s = getEnvironmentProperty(cadena.substring("java:comp/env/".length()));
                if( c == String.class )
                  o = s;
                else o = objectWrapper(s,c);
            }
            else
            {
                // For "java:comp/app.key" the key is "app.key", read from the application context
                // first and then from the EJB environment.
                if (cadena.startsWith("java:comp/"))
                    cadena = cadena.substring("java:comp/".length());

                // Se busca la clave primero en el ApplicationContext
                String s = _factory.getApplicationContext().getString(cadena);
                if (s==null)
                {
                // si no la encuentra, se busca en EJBContext
                    s = getEnvironmentProperty(cadena);
                }

                // el objeto que queremos es de tipo String
                if( c == String.class )
                  o = s;
                else o = objectWrapper(s,c);
            }
        }
        catch(Exception exception)
        {
            // Any failure is rethrown with the prefixed name and the cause's message.
            throw new PortableContextException(new StringBuffer("Exception looking up the object named \"").append(cadena).append("\":\n").append(exception.getMessage()).toString(), exception);
        }
        return o;
    }

    /**
     * Everything after "java:comp/env/jdbc/" is used as the JDBC URL, so
     * "java:comp/env/jdbc/jdbc:sample:db" connects to "jdbc:sample:db".
     */
    public Connection lookupJDBC(String resourceName)
        throws Exception
    {
        int start = "java:comp/env/jdbc/".length();
        int end = resourceName.length();
        String url = resourceName.substring(start, end);
        Connection connection = DriverManager.getConnection(url);
        return connection;
    }


    /**
     * The part after "java:comp/env/ejb/" is looked up as a JNDI name and cast to EJBHome.
     */
    public EJBHome lookupEJB(String objectName)
        throws Exception
    {
        int start = "java:comp/env/ejb/".length();
        int end = objectName.length();
        String jndiName = objectName.substring(start, end);
        EJBHome ejbhome = (EJBHome)getInitialContext().lookup(jndiName);
        return ejbhome;
    }


    public InitialContext createInitialContext()
        throws Exception
    {
        // The JNDI environment comes from the factory's application context.
        InitialContext ctx = new InitialContext(_factory.getApplicationContext());
        return ctx;
    }

}
