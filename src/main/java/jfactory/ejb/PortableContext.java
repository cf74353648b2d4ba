package jfactory.ejb;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.security.Principal;
import java.sql.Connection;

import javax.ejb.EJBContext;
import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.naming.InitialContext;

import jfactory.util.Log;
import jfactory.util.Propiedades;

/**
 * Contexto portable entre servidores de EJB: da acceso al contexto de aplicacion, al entorno del
 * EJB, a JNDI, a las conexiones JDBC y a los home de los EJB, con independencia del servidor.
 * Cada version de la especificacion (o servidor) tiene su subclase, que crea la factoria
 * {@link PortableContextFactory} segun la clave <code>jfactory.ejb.PortableContext.class</code>.
 */
public abstract class PortableContext implements Serializable
{
  /** Indica que se ejecuta dentro de WebSphere 3.5 (lo pone PortableContextWas35). */
  public static boolean runningInWas35 = false;

  public PortableContextFactory _factory = null;
  public transient EJBContext _ejbContext = null;
  public Propiedades _ejbEnvironment = null;
  public transient InitialContext _jndiContext = null;
  public EJBHome _ejbHome = null;
  public EJBObject _ejbObject = null;
  private Propiedades applicationContext = null;

  public abstract Object lookup(String resourceName, Class expectedClass) throws PortableContextException;

  public abstract Connection lookupJDBC(String resourceName) throws Exception;

  public abstract EJBHome lookupEJB(String objectName) throws Exception;

  public abstract Propiedades createEJBEnvironment() throws Exception;

  public abstract InitialContext createInitialContext() throws Exception;

  public abstract Principal getCallerPrincipal();

  public abstract boolean isCallerInRole(String role);

  public void setApplicationContext(Propiedades applicationContext)
  {
    this.applicationContext = applicationContext;
  }

  public void setEJBContext(EJBContext ejbContext)
  {
    _ejbContext = ejbContext;
    _ejbEnvironment = null;
    _jndiContext = null;
  }

  public void setFactory(PortableContextFactory factory)
  {
    _factory = factory;
  }

  public EJBContext getEJBContext()
  {
    return _ejbContext;
  }

  /** Sin contexto EJB se trata de un cliente remoto. */
  public boolean isRemoteClient()
  {
    return _ejbContext == null;
  }

  public Propiedades getEJBEnvironment() throws Exception
  {
    if (_ejbEnvironment == null)
      _ejbEnvironment = createEJBEnvironment();
    return _ejbEnvironment;
  }

  public InitialContext getInitialContext() throws Exception
  {
    if (_jndiContext == null)
      _jndiContext = createInitialContext();
    return _jndiContext;
  }

  public String getEnvironmentProperty(String name) throws Exception
  {
    return getEJBEnvironment().getString(name);
  }

  /** Lo que representa el nombre: en el contexto de aplicacion, en el entorno del EJB o en JNDI. */
  public Object getAny(String name) throws Exception
  {
    Object o = applicationContext.get(name);
    if (o == null)
      o = getEJBEnvironment().get(name);
    if (o == null)
      o = getInitialContext().lookup(name);
    return o;
  }

  /** Convierte un texto del entorno en un objeto de la clase esperada. */
  public Object objectWrapper(Object o, Class expectedClass) throws Exception
  {
    if (o == null || expectedClass == null || expectedClass.isInstance(o) || !(o instanceof String))
      return o;
    String s = ((String) o).trim();
    if (expectedClass == Character.class)
      return Character.valueOf(s.charAt(0));
    try {
      return expectedClass.getConstructor(new Class[] {String.class}).newInstance(new Object[] {s});
    }
    catch (NoSuchMethodException e) {
      Method valueOf = expectedClass.getMethod("valueOf", new Class[] {String.class});
      return valueOf.invoke(null, new Object[] {s});
    }
  }

  public Log getLogService()
  {
    return _factory.getLogService();
  }

  public EJBHome getEJBHome(String name) throws Exception
  {
    return lookupEJB(name);
  }

  public Connection getConnection(String name) throws Exception
  {
    return lookupJDBC(name);
  }
}
