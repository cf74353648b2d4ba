package jfactory.util;

/**
 * Clase que encapsula las caracteristicas de un mensaje de log, para
 * pasarlo a una cola.
 * Tiene constructores por defecto y metodos get y set para todos los atributos.
 *
 * @see     jfactory.util.Log
 * @see     jfactory.util.AsynchronousLog
 */
public class LogEntry
{
	/**
	 * Objeto que invoca al método.
	 */
	private Object invokingObject;

	/**
	 * Nombre del método que invoca al método writeTrace o logMessage.
	 */
	private String methodName;

	/**
	 * Mensaje o texto a generar.
	 */
	private Object message;

	/**
	 * Nivel de traza.
	 */
	private int level;

	/**
	 * Fecha del mensaje.
	 */
	private java.util.Date date;

	/**
	 * Tipo de sentencia que se pretende realizar.
	 */
	private String typeLog;

	/**
	 * Tipos de mensaje
	 */
	public static final String TRACE_TYPE = "TRACE";
	public static final String LOG_TYPE = "LOG";

	/**
	 * Crear un nuevo LogEntry con los valores por defecto.
	 */
	public LogEntry()
	{
		this.invokingObject = null;
		this.methodName = null;
		this.message = null;
		// -1 marks a level that has not been set yet.
		this.level = -1;
		this.date = null;
		// Defaults to TRACE_TYPE, the same value that an invalid type falls back to.
		this.typeLog = LogEntry.TRACE_TYPE;
	}

	/**
	 * Crear un nuevo LogEntry con todos los atributos inicializados.
	 *
	 * @param invokingObject Objeto que invoca al método
	 * @param methodName     Nombre del método que ha invocado el log
	 * @param message        Mensaje a generar
	 * @param level          Nivel de traza al generar el mensaje
	 * @param date           Fecha de generación del mensaje
	 * @param typeLog        Tipo de mensaje a imprimir (LOG_TYPE o TRACE_TYPE)
	 */
	public LogEntry(Object invokingObject,
	                String methodName,
	                Object message,
	                int level,
	                java.util.Date date,
	                String typeLog)
	{
		super();
		this.invokingObject = invokingObject;
		this.methodName = methodName;
		this.message = message;
		this.level = level;
		// typeLog must not be null, because the check below calls equals on it.
		this.date = date;
		// Asegurarnos del typeLog. Si no es el deseado, se pasa a TRACE_TYPE
		if ( typeLog.equals(LogEntry.TRACE_TYPE) ||
				 typeLog.equals(LogEntry.LOG_TYPE) )
			 this.typeLog = typeLog;
		else
			this.typeLog = LogEntry.TRACE_TYPE;
	}

	public Object getInvokingObject()
	{
		return (invokingObject);
	}

	public String getMethodName()
	{
		return (methodName);
	}

	public Object getMessage()
	{
		return (message);
	}

	public int getLevel()
	{
		return (level);
	}

	public java.util.Date getDate()
	{
		return (date);
	}

	public String getTypeLog()
	{
		return (typeLog);
	}

	public void setInvokingObject(Object invokingObject)
	{
		this.invokingObject = invokingObject;
	}

	public void setMethodName(String methodName)
	{
		this.methodName = methodName;
	}

	public void setMessage( Object message)
	{
		this.message = message;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public void setDate(java.util.Date date)
	{
		this.date = date;
	}

	/**
	 * typeLog must not be null; the entry never holds a type other than TRACE_TYPE or LOG_TYPE.
	 */
	public void setTypeLog(String typeLog)
	{
		// Asegurarnos del typeLog. Si no es el deseado, se pasa a TRACE_TYPE
		if ( typeLog.equals(LogEntry.TRACE_TYPE) ||
				 typeLog.equals(LogEntry.LOG_TYPE) )
			 this.typeLog = typeLog;
		else
			this.typeLog = LogEntry.TRACE_TYPE;
	}
}
