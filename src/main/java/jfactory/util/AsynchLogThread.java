package jfactory.util;

import java.io.InputStream;

/**
 *AsynchLogThread. Creates a thread in charge of writting the entries on requests queues to the real Log and the Trace
 */
public class AsynchLogThread implements Runnable {

    /** static final field containing the resource location of the log properties */
    private static final String LOG_PROPERTIES_RESOURCE = "/propertyFiles/log.properties";
    private static final int DEFAULT_TRACE_LEVEL = Log.TRACE;
    private Log logger = null;
    /** Atributte to store the log properties */
    private static Propiedades logProperties = null;

    private BlockingQueue queue = null;

    /** Constructor
     * @param q The queue we need for being instantiated in the new Thread. The queue we need for
     * enqueue the messages to persist.
     */
    public AsynchLogThread(BlockingQueue q) {
        // With a null queue, run fails at the first dequeue and the exception is only printed.
        if (q != null) {
            queue = q;
        } else {
            System.out.println("AsynchLogThread: The queue is null");
        }
    }

    /**
     * Implementation of the run() method in Runnable interface. This method waits for entries
     * in the queue, and writes the log/trace in ASYNCH mode.
     */
    public void run() {

        LogEntry entry = null;

        // logProperties is static, so both the log thread and the trace thread fill in and modify
        // this same instance.
        Propiedades propiedades = getPropiedadesLog();
        if (propiedades.getString("jfactory.util.Log.class") == null)
            propiedades.putString("jfactory.util.Log.class", "jfactory.util.DummieLog");

        // -1 is treated as an unset trace level.
        if (propiedades.getInt("jfactory.util.Log.nivelTraza") == -1) {
            propiedades.putInt("jfactory.util.Log.nivelTraza", DEFAULT_TRACE_LEVEL);
        }

        if (propiedades.getString("jfactory.util.Log.nombreFicheroLog") == null)
            propiedades.putString("jfactory.util.Log.nombreFicheroLog", "\\log\\LogFile.log");

        if (propiedades.getString("jfactory.util.Log.nombreFicheroTraza") == null) {
            propiedades.putString("jfactory.util.Log.nombreFicheroTraza", "\\log\\TraceFile.traza");
        }

        logger = new LogFactory(propiedades).createLog(true);

        propiedades.put("jfactory.util.Log.objetoLog", logger);
        try {

            // This loop ends only when dequeue or writeLogEntry throws. The thread then prints the
            // exception and stops.
            while (true) {
                entry = (LogEntry)queue.dequeue();
                logger.writeLogEntry(entry);
            } // while (true)
        } catch (Exception e) {
            System.out.println("AsynchLogThread:" + e);
        }

    } // method run



    /**
 * Metodo que obtiene las propiedades para crear un Log.
 *
 * Extrae las propiedades del fichero de propiedades /propertyFiles/log.properties dentro del archivo JAR,
 * el cual se obtiene la configuracion para poder crear un objeto de tipo Log.
 *
 * @return Propiedades para crear un objeto Log.
 */
public Propiedades getPropiedadesLog()
{
  try
  {
   // The class lock makes the two threads share one lazily loaded instance. If the resource is
   // missing, it stays empty and the defaults in run apply.
   synchronized (AsynchLogThread.class) {
    if (logProperties == null) {


			logProperties = new Propiedades();
			InputStream is = logProperties.getClass().getResourceAsStream(LOG_PROPERTIES_RESOURCE);
			if (is != null)
				logProperties.load(is);
    }
		return logProperties;
   }
  }
  catch (Exception e)
  {
		System.err.println("Excepci\u00f3n: " + e);
		e.printStackTrace();

		// On failure, callers get null rather than an exception.
		return null;
  }
}

} // AsynchLogThread class.
