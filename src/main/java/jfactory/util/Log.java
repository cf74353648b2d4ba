package jfactory.util;

import java.io.Serializable;
import java.util.Properties;

/** Esta interfaz especifica todos los métodos que debe contener una clase Log
 *  que sea para utilizar la traza de JFactory.  Con esta entidad se unifica
 *  la forma de trabajar con trazas de todas las clases del paquete jfactory
 *  y se disminuye el numero de metodos que se han de implementar a la hora
 *  de crear una nueva Log.
 *
 * @see         SingleLog
 * @see         DummieLog
 */
public interface Log extends Serializable {

  /** Indica el fin de linea del sistema y de la plataforma.*/
  public static final String LS = System.getProperty("line.separator");

  /** Manejados por memoria directa*/
  public static final int        DEBUG              = 30;
  /** Manejados con Log de datos*/
  public static final int        TRACE              = 20;
  /** Manejados por memoria directa*/
  public static final int        TRAZA              = 20;
  /** Manejados por memoria directa*/
  public static final int        INFO               = 20;
  /** Manejadoa por Log de datos*/
  public static final int        WARN               = 15;
  /** Manejados por Log de datos*/
  public static final int        ERROR              = 10;
  /** Manejados por Log de datos*/
  public static final int        FATAL              = 5;


  /** Clave para especificar el nombre de la clase que implementa la interfaz.
   *  Clave mas nueva. Se usa en vez de jfactory.util.Log. */
  public static final String CLAVE_CLASE_LOG          = "jfactory.util.Log.class";

  /** Clave obsoleta que se refiere al nombre de la factoria donde se repercuten todas las trazas.*/
  public static final String CLAVE_CLASE_LOG_OLD      = "jfactory.util.Log";
  /** Archivo donde buscar la clave.*/
  public static final String RELATIVE_PROPERTY_FILE_PATH     = "/propertyFiles/log.properties";
  /** La clase que se utiliza por defecto si no se especifica una clase Log.*/
  public static final String CLASE_LOG_DEFECTO        = "jfactory.util.DummieLog";
  /** Nivel de la traza cuando no se especifica en la propiedad.*/
  public static final int NIVEL_TRAZA_DEFECTO         = DEBUG;
  /** Esta clave define la propiedad donde se almacena el objeto que es una factoria Singleton.*/
  public static final String CLAVE_OBJETO_LOG         = "jfactory.util.Log.objetoLog";
  /** Esta clave es usada para indicar que se encolo el mensaje para trolearlo mas tarde.*/
  public static final String CLAVE_ENCOLAR_MENSAJES   = "jfactory.util.Log.queueLogMsg";
  /** Esta clave tiene el nivel de la factoria, si la factoria es capaz de soportarlo.*/
  public static final String CLAVE_NIVEL_TRAZA        = "jfactory.util.Log.nivelTraza";
  /** Esta clave indica si la factorias son <U>Singleton o no</U> o bien entre cada appName si son unicas de igual manera.*/
  public static final String CLAVE_FICHEROS_UNICOS    = "jfactory.util.Log.ficherosUnicos";
  /** Esta clave indica que fichero de LOG es el que tienen que usar las clases.*/
  public static final String CLAVE_NOMBRE_FICHERO_LOG = "jfactory.util.Log.nombreFicheroLog";
  /** Esta clave indica que fichero es el de la traza al que se derivan todas las trazas.*/
  public static final String CLAVE_NOMBRE_FICHERO_TRAZA = "jfactory.util.Log.nombreFicheroTraza";
  /** Esta clave indica el nombre de la aplicacion.*/
  public static final String CLAVE_NOMBRE_APLICACION = "jfactory.util.Log.nombreAplicacion";
  /** Establece si la fecha global se imprime o no.*/
  public static final String CLAVE_MOSTRAR_FECHA      = "jfactory.util.Log.mostrarFecha";
  /** Establece si la traza mostrara el nivel de la traza de los mensajes.*/
  public static final String CLAVE_MOSTRAR_NIVEL      = "jfactory.util.Log.mostrarNivel";
  /** Establece si la traza mostrara el Thread.*/
  public static final String CLAVE_MOSTRAR_THREAD     = "jfactory.util.Log.mostrarThread";
  /** Establece si la traza mostrara el SessionId.*/
  public static final String CLAVE_MOSTRAR_SESSIONID  = "jfactory.util.Log.mostrarSessionId";
  /** Establece si la traza mostrara el Nombre de la Aplicacion.*/
  public static final String CLAVE_MOSTRAR_APLICACION = "jfactory.util.Log.mostrarAplicacion";
  /** Establece si la traza mostrara el nombre de la clase y el metodo.*/
  public static final String CLAVE_MOSTRAR_METODO     = "jfactory.util.Log.mostrarMetodo";

  /** fichero de log por defecto.*/
  public static final String NOMBRE_FICHERO_LOG_POR_DEFECTO = "log.log";
  /** fichero de traza por defecto.*/
  public static final String NOMBRE_FICHERO_TRAZA_POR_DEFECTO = "traza.traza";

  /** Indicacion de que la traza no se encola.*/
  public static final String NO_ENCOLAR_MENSAJES    = "NO";
  /** Indicacion de que la traza se encola para guardarla monitorizarla en una cola comun.*/
  public static final String SI_ENCOLAR_MENSAJES    = "YES";

  /** Thread local que almacena en cada variable el SessionId
      *  para cada uno de los threads */
  public static final ThreadLocal THREAD_LOCAL_SESSION_ID = new ThreadLocal();

  /** Nombre de la Aplicacion que esta usando la traza.
   */
  public static final ThreadLocal THREAD_LOCAL_APPLICATION = new ThreadLocal();

  /** Writes a raw trace for a given object.
      @param debug Trace level at which this trace will be written.
      @param objectLogged The object we acm writing a trace for
      @param methodName The method we acm writtin a trace from
      @param message The trace message we want to write.
      */
  public void writeTraza(int debug, Object objectLogged, String methodName, Object message);

  /** Writes a raw trace for a given object.
      @param message The trace message we want to write.
      */
  public void writeTraza(Object message);

  /** Escribe en la traza un mensaje con todos los parametros por separados.*/
  public void writeTrace( int debug, String className, String methodName, Object objectLogged, String appName, Object message );

  /** Writes the trace for a given object.
      @param debug Trace level at which this trace will be written.
      @param objectLogged The object we acm writing a trace for
      @param methodName The method we acm writtin a trace from
      @param message The trace message we want to write.
      */
  public void writeTrace(int debug, Object objectLogged, String methodName, Object message);

  /** Writes the trace for a given object.
      @param message The trace message we want to write.
      */
  public void writeTrace(Object message);

  /** Writes a log from a given method of a given object to a file. */
	public void writeLog(String className, String methodName, Object message );

  /** Writes a log for a given object */
  public void writeLog(Object message);

  /** Asigna las propiedades a la factoria.*/
  public void setProperties(Properties params);

  /** Writes a raw trace message (no newline is appended) */
  public void writeRawTrace(Object rawMessage);

  /** Writes a raw trace message (no newline is appended) */
  public void writeRawLog(Object rawMessage);

  /** Writes a log from a given method of a given object to a file. */
  public void writeLogEntry( LogEntry le );

  /** Abre los canales de la traza si existe*/
  public void openStreams();

  /** Cierra los canales de traza si existe*/
  public void closeStreams();

  /** Una de las necesidades de la factoria es que sepamos cual es el nivel de la traza
   *  bien este log pertenezca a una factoria como si no.*/
  public int getLevel();
}
