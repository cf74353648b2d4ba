package jfactory.ejb;

import java.io.File;
import java.io.Serializable;
import java.net.URL;

import javax.ejb.EJBContext;

import jfactory.ejb.ejb11.PortableContext11;
import jfactory.util.Log;
import jfactory.util.LogFactory;
import jfactory.util.Propiedades;

/**
 * Builds PortableContext instances bound to one application context; the default context, its log
 * and its implementation class are static and shared by every factory in the JVM.
 */
public final class PortableContextFactory implements Serializable
{
  public final static String PORTABLE_CONTEXT_CLASS_KEY     = "jfactory.ejb.PortableContext.class";
  public final static String PORTABLE_CONTEXT_OLD_CLASS_KEY = "jfactory.ejb.PortableContext";

  // Recurso de donde leer el Contexto de aplicacion por defecto
  public final static String APPLICATION_CONTEXT_RESOURCE_NAME = "/propertyFiles/context.properties";

  // Clave en el Contexto de aplicacion de donde obtener el nombre del recurso extendido
  public final static String EXTENDED_APPLICATION_CONTEXT_RESOURCE_NAME = "jfactory.ejb.extendedApplicationProperties";

  /**
   * Newest modification time seen across the base and extended resources. The first load leaves it
   * at 0, so the first checker pass reloads once and records the real time.
   */
  private static long lastModified = 0L;  // Fecha de modificacion del
                                          // contexto por defecto, compartida
                                          // por todos los PortableContextFactory

  // Estructura de datos compartida que cuelga de la version estatica
  // por razones de eficiencia.
  private static Propiedades     defaultContext                 = null;
  private static Log        defaultLog=null;
  private static Class      defaultPortableContextClass       = null;

  //Applicación actual
  private Propiedades        applicationContext               = null;

  // indica si estamos utilizando la implementación especial de las especificaciones 1.1
  private boolean usePortableContext11 = true;

  /**
   * Clase de implementación del interface PortableContext por defecto.
   */
  public Class _portableContextClass = null;

  /**
   * Servicio de anotaciones.
   */
  private Log logService                                       = null;

  public PortableContextFactory()
  {
    this(null);
  }

  /**
  * Constructor public.
  */
  public PortableContextFactory(Propiedades p){
    // Failures are only printed, so the factory can end up without a context or an implementation
    // class.
    try{

      // Si el contexto ya viene lleno lo tomo para crear la clase
      if(p != null)
        setApplicationContext(p);
      else
        setApplicationContext(getDefaultApplicationContext()); // En otro caso creo
                                                               // el contexto por defecto
    }
    catch(Exception e){
        System.err.println(e + " Excepcion en el constructor");
        e.printStackTrace();
    }
  }



  private static Propiedades getDefaultApplicationContext()
  {
    // Checked without the lock; concurrent callers are serialised in initDefaults, where a second
    // load only rereads the resources if they changed.
    if(defaultContext == null)
      initDefaults();

    return defaultContext;
  }


  private static synchronized void initDefaults()
  {
    loadDefaultApplicationContext();
    startCheckerThread();
  }


  /**
   * Guarded by the initDefaults lock, so at most one checker thread is started.
   */
  private static Thread checkerThread = null;

  private static void startCheckerThread()
  {
    try {
      if(checkerThread == null) {
        checkerThread = new Thread(checkerTask);
        // Daemon, so it never keeps the JVM alive.
        checkerThread.setDaemon(true);
        checkerThread.setPriority(Thread.MIN_PRIORITY);
        checkerThread.setName("DefaultApplicationContextCheckerDaemon");
        checkerThread.start();
      }
    }
    catch(Throwable t) {
      // Cleared so a later initDefaults can try to start it again.
      checkerThread = null;
    }
  }


  private static transient Runnable checkerTask = new Runnable()
  {
    public void run()
    {
      try {
        // Polls every 10 seconds until interrupted; an interrupt ends the polling for good.
        while(true) {
          Thread.sleep(10000); // 10 segundos
          reloadApplicationContext();
        }
      }
      catch(InterruptedException ex) {
      }
    }
  };




  /**
  * Crea un nuevo Contexto de Aplicación (una Propiedades) cargado con los
  * valores por defecto leidos de un fichero...
  */
  private static synchronized Propiedades loadDefaultApplicationContext()
  {
    Propiedades p = new Propiedades();
    Class                             clase = p.getClass();

    try{
      // With a context already loaded, it is reloaded only when the base or extended resource is
      // newer than lastModified. The extended resource name comes from the current context, not
      // from the file on disk.
      if (defaultContext != null) {
        java.net.URL url = clase.getResource(APPLICATION_CONTEXT_RESOURCE_NAME);
        long baseLastModified;
        long extLastModified = 0L;
        // File URLs use the file time. Other URLs ask the connection, which may return 0 when
        // unknown, so such a resource never triggers a reload.
        if (url.getProtocol().startsWith("file"))
          baseLastModified = (new File(url.getFile())).lastModified();
        else
          baseLastModified = url.openConnection().getLastModified();

        boolean nueva = (baseLastModified > lastModified);

        // Extended resource, if any
        String extRes = defaultContext.getString(EXTENDED_APPLICATION_CONTEXT_RESOURCE_NAME);
        if (extRes != null && extRes.length() > 0) {
          url = clase.getResource(extRes);
          if (url.getProtocol().startsWith("file"))
            extLastModified = (new File(url.getFile())).lastModified();
          else
            extLastModified = url.openConnection().getLastModified();

          nueva = (nueva || extLastModified > lastModified);
        }

        if (!nueva)
          return defaultContext;

        if (baseLastModified >= extLastModified)
          lastModified = baseLastModified;
        else
          lastModified = extLastModified;
      }

      // Loads base, then extended, then base again: base keys override extended ones, and keys
      // only in the extended file are kept.
      p.load(clase.getResourceAsStream(APPLICATION_CONTEXT_RESOURCE_NAME));
      // Carga extendida
      String extRes = p.getString(EXTENDED_APPLICATION_CONTEXT_RESOURCE_NAME);
      if (extRes != null && extRes.length() > 0) {
        p.load(clase.getResourceAsStream(extRes));
        // Vuelve a cargar las propiedades base para que tengan prioridad...
        p.load(clase.getResourceAsStream(APPLICATION_CONTEXT_RESOURCE_NAME));
      }

      // LOG
      defaultLog=new LogFactory(p).createLog();


      String clasePortableContext=p.getString(PORTABLE_CONTEXT_CLASS_KEY,p.getString(PORTABLE_CONTEXT_OLD_CLASS_KEY));
      // Que clase se debe utilizar para ofrecer la implementación del interface
      if (clasePortableContext!=null && clasePortableContext.length()>0)
      {
        // A missing key or class leaves defaultContext unchanged and returns null. On first load
        // it stays null, so the next caller tries again.
        defaultPortableContextClass=Class.forName(clasePortableContext);
      }
      else throw new PortableContextException("System property for implementation not set");

      // Published only after the log and the class have been set up.
      defaultContext = p;
    }
    catch(Exception e){
      System.err.println(e + " Excepcion en getDefaultApplicationContext()");
      e.printStackTrace();
      return null;
    }
    return defaultContext;
  }


  private Log getDefaultLog()
  {
    return defaultLog;
  }


  /**
  * Creates a basic ejb.PortableContext.
  * @return A basic ejb.PortableContext, new created and ready to use.
  */

  public PortableContext createPortableContext()
  {
    try {
      return createPortableContext(null);
    }
    catch(Exception e){
    	System.err.println(e + " Excepción en el método "
    			+ "PortableContext.createPortableContext() ");
    	e.printStackTrace();
        System.err.println("...devuelvo null...");
    	return null;
    }
  }

  /**
  * Creates a usual ejb.PortableContext.<br>
  */

  public PortableContext createPortableContext(EJBContext ctx)
    throws PortableContextException
  {
    PortableContext pc;
    try{
      // PortableContext11 is created directly; other implementations are created by reflection.
      if (this.usePortableContext11)
        pc = new PortableContext11();
      else
        pc = (PortableContext) _portableContextClass.newInstance();
      // Context and EJB context are set before the factory is attached.
      pc.setApplicationContext(applicationContext);

      pc.setEJBContext(ctx);

      pc.setFactory(this);
    }
    catch (Exception exc)
    {
      throw new PortableContextException(exc);
    }

    return pc;
  }


  /**
  * Sets a new application context.
  */

  public void setApplicationContext(Propiedades d)
    throws PortableContextException
  {
    try{
      if(d != null){
        this.applicationContext=d;

        // Log and implementation class are set once per factory; a later context with a different
        // class key keeps the first ones.
        if(logService==null){
          logService=new LogFactory(d).createLog();
        }

        if(_portableContextClass==null){
          String clasePortableContext=d.getString(PORTABLE_CONTEXT_CLASS_KEY,d.getString(PORTABLE_CONTEXT_OLD_CLASS_KEY));

          if (clasePortableContext!=null && clasePortableContext.length()>0){
            // The flag is only updated here, so the null branch below keeps its previous value.
            this.usePortableContext11 = PortableContext11.class.getName().equals(clasePortableContext);

            _portableContextClass=Class.forName(clasePortableContext);
          }
          else throw new PortableContextException("System property for implementation not set");
        }
      }
      else{
        // A null context restores the shared defaults, which may be null if loading failed.
        this.applicationContext = getDefaultApplicationContext();
        logService=defaultLog;
        _portableContextClass=defaultPortableContextClass;
      }
    }
    catch(Exception e){
      System.err.println(e + " Excepción en el método "
          + "PortableContext.setApplicationContext() ");

      e.printStackTrace();
      throw new PortableContextException(e);
    }
  }

  /**
  * Sets a new Properties.
  */
  public void setProperties(Propiedades p)
    throws PortableContextException
  {
    setApplicationContext(p);
  }

  /**
  * Obtains the actual application context
  */

  public Propiedades getApplicationContext()
  {
    return applicationContext;
  }

  /**
   * Created from the current context on first use if none was set.
   */
  public Log getLogService()
  {
    if(logService==null){
      logService=new LogFactory(applicationContext).createLog();
    }
    return logService;
  }


  /**
   * Called every cycle by the checker thread; returns null if loading fails.
   */
  public static Propiedades reloadApplicationContext()
  {
    return loadDefaultApplicationContext();
  }

}
