package jfactory.ejb;

import java.sql.Connection;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

import jfactory.util.JFactoryException;
import jfactory.util.Log;

/**
 * Base de los EJB de entidad: ciclo de vida vacio y acceso a los recursos
 * (conexiones JDBC, log) a traves de un PortableContext creado con el
 * EntityContext del bean.
 */
public abstract class BaseEntityBean implements EntityBean
{
  /** El contexto de entidad que da el contenedor. */
  protected EntityContext _entityContext = null;

  /** El contexto portable construido sobre el contexto de entidad. */
  protected PortableContext _portableContext = null;

  public void setEntityContext(EntityContext ctx)
  {
    _entityContext = ctx;
    try {
      _portableContext = new PortableContextFactory().createPortableContext(ctx);
    }
    catch (PortableContextException e) {
      throw new EJBException(e);
    }
  }

  public void unsetEntityContext()
  {
    _entityContext = null;
    _portableContext = null;
  }

  public void ejbActivate() {}

  public void ejbPassivate() {}

  public void ejbLoad() {}

  public void ejbStore() {}

  public void ejbRemove() throws RemoveException {}

  /** La clave primaria de la entidad asociada al bean. */
  public Object getPrimaryKey()
  {
    return _entityContext.getPrimaryKey();
  }

  public Connection getConnection(String name) throws Exception
  {
    return _portableContext.getConnection(name);
  }

  public Log getLog()
  {
    return _portableContext.getLogService();
  }

  public String getStackTrace(Throwable t)
  {
    return JFactoryException.getStackTrace(t);
  }
}
