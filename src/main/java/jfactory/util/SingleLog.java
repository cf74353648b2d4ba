/*
 * Writes formatted messages to two append-mode files, a log file and a trace file, and inserts the
 * current day into both names unless unique names are configured. setProperties reads the settings
 * and resolves relative names against a working directory. It then opens the streams through
 * openStreams and starts helper threads: a day checker that reopens the files when the date
 * changes, a flusher for buffered streams, and a JVM shutdown hook that dumps pool info and
 * flushes. Trace messages are filtered by level and built by formatMessageSuffix plus
 * formatMessage, while log messages are not filtered. Serialization records written instances by
 * id so that a copy deserialized in the same JVM can reuse the live instance's streams and
 * threads.
 */
package jfactory.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import jfactory.comm.connector.ConnectionPool;

/**
* Clase que escribe en un fichero de log y en un fichero de trazas. Salvo que se indique
* jfactory.util.Log.ficherosUnicos, a los nombres de los ficheros se les añade la fecha del día.
*
* Los parametros de las propiedades de la aplicación que lee esta clase son:
*
* jfactory.util.Log.nombreFicheroLog=	por defecto log.log
* jfactory.util.Log.nombreFicheroTraza=	por defecto traza.traza
* jfactory.util.Log.ficherosUnicos=     para que no se añada la fecha al nombre de los ficheros.
* jfactory.util.Log.queueLogMsg=  Indica el que los mensajes de log se escriban directamente o se encolen e impriman periódicamente.
* jfactory.util.Log.mostrarFecha=     para que muestre la fecha de cada mensaje.
* jfactory.util.Log.mostrarNivel=     para que muestre el nivel de cada mesaje de traza.
* jfactory.util.Log.mostrarThread=    para que muestre el Thread ID que lanza el mensaje.
* jfactory.util.Log.mostrarSessionId=    para que muestre el ID de sesión con el que se está ejecutando.
* jfactory.util.Log.mostrarAplicacion=    para que muestre el nombre lógico de le aplicación.
* jfactory.util.Log.mostrarMetodo=    para que muestre el nombre de la clase y el método desde el que se lanza el mensaje.
* jfactory.util.Log.nombreAplicacion=    nombre a mostrar si mostrarAplicacion está a TRUE.
* jfactory.util.Log.nivelTraza=30		//   5=FATAL, 10=ERROR, 15=WARN, 20=TRACE, 30=DEBUG para no registrar se pone a 0.
*/
public class SingleLog implements Log, Serializable {

	/**
	 * Takes the first three characters of java.version with ".0" appended, so "1.4.2" gives 1.4
	 * and a bare "1" becomes "1.0"; a missing property falls back to 1.1.5, which gives 1.1.
	 */
	public static final double JVM_VERSION = new Double((System.getProperty("java.version", "1.1.5") + ".0").substring(0, 3)).doubleValue();
	private static final int BUFFER_SIZE = 20480;
	private static final String SEPARATOR_LINE = "____________________________________________________________________________";
	/**
	 * "[no session]" is 12 characters plus 4 underscores, giving the same 16-character width as a
	 * padded session id.
	 */
	private static final String NO_SESSION_LABEL  = "[no session]"+SEPARATOR_LINE.substring(0,4);

	/**
	 * Both formatters are shared by every instance and every thread, so each use synchronizes on
	 * the formatter, since SimpleDateFormat keeps mutable state while formatting.
	 */
	public static final SimpleDateFormat FORMATTER = new SimpleDateFormat("dd/MM HH:mm:ss");
	public static final SimpleDateFormat REDUCED_FORMATTER = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Filled by writeObject with the written instance under its _instanceId, and read by
	 * readObject to find a live instance to share streams with.
	 */
	static public final HashMap _serializedInstances = new HashMap(5);
	/**
	 * Seeded from the clock so that ids from different JVM runs differ; each new instance takes
	 * the next value.
	 */
	public static long _instanceCounter = System.currentTimeMillis();
	public Long _instanceId = new Long(_instanceCounter++);

	// Los tipos de los objetos serializables deben ser serializables.
	private transient PrintStream logStream = null;
	/**
	 * Transient, so after deserialization these are either shared from a live instance or reopened
	 * through setProperties.
	 */
	private transient PrintStream traceStream = null;

	public Propiedades _properties = null; //Serializable
	/**
	 * A trace message is written only when its level is less than or equal to this value.
	 */
	public int _nivelTraza = NIVEL_TRAZA_DEFECTO;
	public String _nombreFicheroLog; //Serializable
	public String _nombreFicheroTraza; //Serializable
	public boolean _isNombreUnico = false; //Serializable
	/**
	 * Day in yyyy-MM-dd form that openStreams inserts into file names; the day checker compares it
	 * with the current day. The dummy constructor leaves it empty.
	 */
	public String _date = ""; //Serializable
	/**
	 * When true the streams are buffered without autoflush, and output depends on the flusher
	 * thread, the shutdown hook or a close to reach the file.
	 */
	public boolean _encolar = true; //Serializable
	private boolean showDate = true;
	private boolean showLevel = true;
	private boolean showThread = true;
	private boolean showSessionId = true;
	private boolean showClassName = true;
	private boolean showApplication = true;
	private boolean showMethod = true;
	public boolean _isDummieLog = false; //Serializable
	public boolean _isActive = true; //Serializable
	/**
	 * Stop flags polled by the two daemon loops; the remove methods set them before interrupting
	 * the thread.
	 */
	private boolean dayCheckerStopped = false;
	private boolean flusherStopped = false;

	// Los tipos de los objetos serializables deben ser serializables.
	private transient Thread dayCheckerThread = null;
	private transient Thread logFlusherThread = null;
	private transient Thread shutdownHookThread = null;
	private transient boolean finalizing = false;
	private transient boolean sharesTransientData = false; // Copia deserializada que usa los ficheros y los hilos de otra instancia.

	/**
	 * Only stamps the current day; the streams stay null until setProperties runs, and writes made
	 * before that are silently dropped by printlnTrace and printlnLog.
	 */
	public SingleLog() {
		_date = getReducedDate();
	}

	/**
	 * A dummy log skips reading file names from properties and never starts the day checker.
	 */
	public SingleLog(boolean isDummieLog) {
		_isDummieLog = isDummieLog;
	}

	/**
	 * Replaces any previous checker. Every 300000 ms (5 minutes) it compares the current day with
	 * _date and reopens the files when they differ. An interrupt from removeDayCheckerDaemon cuts
	 * the sleep short, the exception is swallowed, and the loop then sees the stop flag.
	 */
	public void createDayCheckerDaemon() {
		removeDayCheckerDaemon();
		dayCheckerThread = new Thread(new Runnable() {
			public void run() {
				while (!isDayCheckerStopped(SingleLog.this)) {
					try {
						Thread.sleep(300000);
						String currentDate = getReducedDate();
						if (!currentDate.equals(_date)) {
							// Passes the Runnable as the invoking object, so the method column
							// shows the anonymous class's simple name, for example
							// SingleLog$1.run().
							writeTrace(TRACE, this, "run", "Detectado un cambio de dia: " + _date + "!=" + currentDate + ".");
							// _date must be updated before openStreams, because openStreams builds
							// the new file names from it.
							_date = currentDate;
							openStreams();
						}
					}
					catch (Throwable t) {
						// No hace nada.
					}
				}
				setDayCheckerStopped(SingleLog.this,false);      // Lo arranca a FALSE
			}
		});
		dayCheckerThread.setDaemon(true);
		dayCheckerThread.setPriority(Thread.MIN_PRIORITY);
		dayCheckerThread.setName("SingleLog.DChD");
		dayCheckerStopped = false;
		dayCheckerThread.start();
	}

	/**
	 * Replaces any previous flusher and flushes both streams every 3000 ms. The streams are read
	 * through the accessors on each pass, so streams swapped in by openStreams are picked up.
	 */
	public void createLogFlusherDaemon() {
		removeLogFlusherDaemon();
		logFlusherThread = new Thread(new Runnable() {
			public void run() {
				while (!isFlusherStopped(SingleLog.this)) {
					try {
						Thread.sleep(3000);
						if (getTraceStream(SingleLog.this) != null) getTraceStream(SingleLog.this).flush();
						if (getLogStream(SingleLog.this) != null) getLogStream(SingleLog.this).flush();

					}
					catch (Throwable t) {
						// No hace nada.
					}
				}
				setFlusherStopped(SingleLog.this,false);
			}
		});
		logFlusherThread.setDaemon(true);
		logFlusherThread.setPriority(Thread.MIN_PRIORITY);
		logFlusherThread.setName("SingleLog.LFlD");
		flusherStopped = false;
		logFlusherThread.start();
	}

	/**
	 * Registers through reflection so that the class still loads on JVMs older than 1.3, which
	 * lack Runtime.addShutdownHook. The old hook is removed first so that one instance never has
	 * two hooks registered.
	 */
	public void addShutdownHook() {
		if (JVM_VERSION >= 1.3) { // Solo está soportado para JVM 1.3 +
			removeShutdownHook();
			shutdownHookThread = new Thread(new Runnable() {
				public void run() {
					try {
						writeTrace(DEBUG, this, "run", "Detectada una parada de la VM.");
					}
					catch (Exception e) {
					}
					// Pool info is dumped before the final flush, so any output that dump writes
					// is also pushed to the files.
					dumpInstancesOnExit();
					flushStreams();
				}
			});
			shutdownHookThread.setDaemon(true);
			shutdownHookThread.setPriority(Thread.MIN_PRIORITY);
			shutdownHookThread.setName("SingleLog.SFlH");
			try {
				Runtime r = Runtime.getRuntime(); // Se invoca por reflexión.
				r.getClass().getDeclaredMethod("addShutdownHook", new Class[] {Thread.class}).
					invoke(r, new Object[] {shutdownHookThread});
			}
			catch (Throwable t) {
				// A failed registration is only reported; logging keeps working, but buffered
				// output is not flushed at JVM exit.
				System.err.println("Error en addShutdownHook() - No se pudo añadir el hook de shutdown. Throwable: " + t);
			}
		}
	}

	/**
	 * The flag is set first and the interrupt then ends the 5-minute sleep, so the thread exits on
	 * its next loop check instead of after the full interval.
	 */
	public void removeDayCheckerDaemon() {
		dayCheckerStopped = true;
		if (dayCheckerThread != null)
			try {
				dayCheckerThread.interrupt();
			}
			catch (Exception e) {
			}
	}

	/**
	 * Same stop sequence as the day checker: flag first, then interrupt to cut the 3-second sleep
	 * short.
	 */
	public void removeLogFlusherDaemon() {
		flusherStopped = true;
		if (logFlusherThread != null)
			try {
				logFlusherThread.interrupt();
			}
			catch (Exception e) {
			}
	}

	/**
	 * Does nothing when this instance never registered a hook or when the JVM is older than 1.3.
	 */
	public void removeShutdownHook() {
		if (JVM_VERSION >= 1.3) { // Solo está soportado para JVM 1.3 +
			if (shutdownHookThread != null) {
				try {
					Runtime r = Runtime.getRuntime(); // Se invoca por reflexión.
					r.getClass().getDeclaredMethod("removeShutdownHook", new Class[] {Thread.class}).
						invoke(r, new Object[] {shutdownHookThread});
				}
				catch (Throwable t) {
					System.err.println("Error en removeShutdownHook() - No se pudo eliminar el hook de shutdown. Throwable: " + t);
				}
			}
		}
	}


	/**
	 * Synchronizes on the shared static formatter because SimpleDateFormat is not usable from
	 * several threads at once.
	 */
	private String formatNow() { // El getFormatter() es local al SingleLog.
		synchronized (getFormatter()) {
			return getFormatter().format(new java.util.Date());
		}
	}

	private String formatDate(java.util.Date date) { // El getFormatter es local al SingleLog.
		synchronized (getFormatter()) {
			return getFormatter().format(date);
		}
	}

	/**
	 * Replaces the stream without closing or flushing the previous one.
	 */
	public void setStreamLog(PrintStream nStream) {
		logStream = nStream;
	}

	public void setStreamTraza(PrintStream nStream) {
		traceStream = nStream;
	}

	public PrintStream getStreamLog() {
		return logStream;
	}

	public PrintStream getStreamTraza() {
		return traceStream;
	}

	/**
	 * In queued mode the stream is wrapped in a 20480-byte buffer with autoflush off. Otherwise an
	 * existing PrintStream is used as it is, and any other stream gets an autoflushing
	 * PrintStream.
	 */
	public PrintStream createPrintStream(OutputStream fos) {
		PrintStream resultado = null;
		if (_encolar) {
			resultado = new PrintStream(new BufferedOutputStream(fos, BUFFER_SIZE), false);
		}
		else {
			if (fos instanceof PrintStream) {
				resultado = (PrintStream)fos;
			}
			else {
				resultado = new PrintStream(fos, true);
			}
		}
		return resultado;
	}

	/**
	 * The result is the text that goes into the file names and that the day checker compares
	 * against _date.
	 */
	public String getReducedDate() {
		synchronized (getReducedFormatter()) {
			return getReducedFormatter().format(new java.util.Date());
		}
	}

	/**
	 * Synchronized so that the day checker and setProperties cannot interleave a rotation. With
	 * _date D, /w/log.log becomes /w/log.D.log, and a name without a dot such as /w/app becomes
	 * /w/app.D. with a trailing dot.
	 */
	public synchronized void openStreams() {
		String relaLog = _nombreFicheroLog;
		String relaTraza = _nombreFicheroTraza;
		if (!_isNombreUnico) {
			String middle = "." + _date;
			String baseLog, extensionLog;
			int punto = relaLog.lastIndexOf(".");
			if (punto >= 0) {
				baseLog = relaLog.substring(0, punto);
				extensionLog = relaLog.substring(punto);
			}
			else {
				baseLog = relaLog;
				extensionLog = ".";
			}
			relaLog = baseLog + middle + extensionLog;
			String baseTraza, extensionTraza;
			punto = relaTraza.lastIndexOf(".");
			if (punto >= 0) {
				baseTraza = relaTraza.substring(0, punto);
				extensionTraza = relaTraza.substring(punto);
			}
			else {
				baseTraza = relaTraza;
				extensionTraza = ".";
			}
			relaTraza = baseTraza + middle + extensionTraza;
		}

		// Bloque de actualización y rotacón de los log y trazas.
		try {
			// The old streams are kept and closed only after both new files are open, so writers
			// always have a stream during a rotation; if an open fails, the old streams are not
			// closed.
			PrintStream oldLogStream = logStream;
			PrintStream oldTraceStream = traceStream;
			// Missing parent directories are created on a best-effort basis; if that fails, the
			// FileOutputStream constructor reports the error below.
			String pathParent = new File(relaLog).getParent();
			if (pathParent != null) {
				try {
					// Lo intenta crear. Si falla se sigue...
					new File(pathParent).mkdirs();
				}
				catch (Exception e) { // No lo consigue crear...
				}
			}
			// Opened in append mode, so restarting on the same day adds to the existing file.
			logStream = createPrintStream(new FileOutputStream(relaLog, true));
			pathParent = new File(relaTraza).getParent();
			if (pathParent != null) {
				try {
					// Lo intenta crear. Si falla se sigue...
					new File(pathParent).mkdirs();
				}
				catch (Exception e) { // No lo consigue crear...
				}
			}
			traceStream = createPrintStream(new FileOutputStream(relaTraza, true));
			// Besides closing, this also dumps the thread and connection pool info on every
			// rotation.
			closeQuietly(oldLogStream, oldTraceStream);
		}
		catch (Exception e) {
			System.err.println(e + " Excepción en el método SingleLog.openStreams() ");
			e.printStackTrace();
		}
	}

	public void flushStreams() {
		flushQuietly(traceStream, logStream);
	}

	/**
	 * Marks the instance inactive so that readObject will not share its streams, then runs
	 * finalize to stop the threads and the hook. The finalizing flag stops finalize from calling
	 * back into closeStreams a second time.
	 */
	public void closeStreams() {
		closeQuietly(logStream, traceStream);
		_isActive = false;
		if (!finalizing) finalize();
	}

	/**
	 * Each flush has its own try block, so a failure on one stream does not skip the other.
	 */
	private static void flushQuietly(PrintStream trcS, PrintStream logS) {
		try {
			if (logS != null) logS.flush();
		}
		catch (Throwable t) {
			// No hace nada.
		}
		try {
			if (trcS != null) trcS.flush();
		}
		catch (Throwable t) {
			// No hace nada.
		}
	}

	/**
	 * Runs on every closeQuietly, that is on each rotation and close, and also from the shutdown
	 * hook.
	 */
	private static void dumpInstancesInfo() {
		ThreadPool.dumpAllInstancesInfo();
		ConnectionPool.dumpAllInstancesInfo();
	}

	/**
	 * System.out and System.err are never closed, so a console stream set through setStreamLog or
	 * setStreamTraza stays usable.
	 */
	private static void closeQuietly(PrintStream logS, PrintStream trcS) {
		dumpInstancesInfo();
		flushQuietly(logS, trcS);
		try {
			if ((logS != null) && (logS != System.err) && (logS != System.out)) logS.close();
		}
		catch (Throwable t) {
			// No hace nada.
		}
		try {
			if ((trcS != null) && (trcS != System.err) && (trcS != System.out)) trcS.close();
		}
		catch (Throwable t) {
			// No hace nada.
		}
	}

	/**
	 * Order matters here: the level, queue mode, flags and file names must be set before
	 * openStreams, and the threads are started only after the streams exist.
	 */
	public void setProperties(Properties nProperties) {
		// Esta línea añade el objeto Log a la colección de Propiedades.
		nProperties.put("jfactory.util.Log.objetoLog",this);

		// Si vienen como Propiedades se reutilizan y no se crean nuevas.
		Propiedades auxProperties;
		// An existing Propiedades is reused, so _properties is the same object the caller holds
		// and it includes the log entry put above.
		if (nProperties instanceof Propiedades) {
			auxProperties = (Propiedades)nProperties;
		}
		else {
			auxProperties = new Propiedades(nProperties);
		}
		_properties = auxProperties;

		_nivelTraza = auxProperties.getInt("jfactory.util.Log.nivelTraza", NIVEL_TRAZA_DEFECTO);
		String valorLog = auxProperties.getString("jfactory.util.Log.queueLogMsg", "YES");
		// Sólo encola si está en modo JVM 1.3 +
		_encolar = (JVM_VERSION >= 1.3) && (valorLog.equalsIgnoreCase("YES") || valorLog.equalsIgnoreCase("true"));
		showDate = auxProperties.getBoolean("jfactory.util.Log.mostrarFecha", showDate);
		showLevel = auxProperties.getBoolean("jfactory.util.Log.mostrarNivel", showLevel);
		showThread = auxProperties.getBoolean("jfactory.util.Log.mostrarThread", showThread);
		showSessionId = auxProperties.getBoolean("jfactory.util.Log.mostrarSessionId", showSessionId);
		showApplication = auxProperties.getBoolean("jfactory.util.Log.mostrarAplicacion", showApplication);
		showMethod = auxProperties.getBoolean("jfactory.util.Log.mostrarMetodo", showMethod);
		if (!_isDummieLog) {
			_nombreFicheroLog = auxProperties.getString("jfactory.util.Log.nombreFicheroLog", "log.log");
			_nombreFicheroTraza = auxProperties.getString("jfactory.util.Log.nombreFicheroTraza", "traza.traza");
			// A relative name is placed under directorioTrabajo, so log.log with directory /w
			// becomes /w/log.log; a null directory leaves the name as it is, because File treats a
			// null parent as absent.
			if (!(new File(_nombreFicheroLog).isAbsolute())) {
				_nombreFicheroLog = (new File(auxProperties.getString("jfactory.util.Propiedades.directorioTrabajo"),_nombreFicheroLog)).toString();
			}
			if (!(new File(_nombreFicheroTraza).isAbsolute()))
				_nombreFicheroTraza = (new File(auxProperties.getString("jfactory.util.Propiedades.directorioTrabajo"),_nombreFicheroTraza)).toString();
		}
		// Read before openStreams, which decides from it whether to add the day to the file names.
		_isNombreUnico = auxProperties.getBoolean("jfactory.util.Log.ficherosUnicos", false);
		openStreams();
		if (!_isNombreUnico && !_isDummieLog)
			createDayCheckerDaemon(); // Siempre y cuando no lleve nombre conocido ni sea dummy...
		if (_encolar) createLogFlusherDaemon();
		addShutdownHook(); // En las JVM 1.3 + para forzar el flush.
		_isActive = true;
	}

	/**
	 * Known levels are padded to 6 characters, for example "WARN  ", to keep columns aligned; an
	 * unknown level prints as its bare number, so 25 gives "25".
	 */
	public String formatNivel(int nivel) {
		String res = "TRACE ";
		if (nivel == DEBUG) {
			res = "DEBUG ";
		}
		else if (nivel == TRACE) {
			res = "TRACE ";
		}
		else if (nivel == WARN) {
			res = "WARN  ";
		}
		else if (nivel == ERROR) {
			res = "ERROR ";
		}
		else if (nivel == FATAL) {
			res = "FATAL ";
		}
		else {
			res = String.valueOf(nivel);
		}
		return res;
	}

	/**
	 * Used for log lines. A session id longer than 16 characters keeps its last 13 after "...", so
	 * a 20-character id shows characters 7 to 19. An application name longer than 14 keeps its
	 * last 11, also after "...". showClassName is not read from properties, so the application
	 * label follows its initial value.
	 */
	public String formatMessage(String sessionId, String ApplicationName, Object mensaje, java.util.Date fecha) {
		String date = formatDate(fecha);
		StringBuffer staticContents = new StringBuffer(128);
		if (showDate) staticContents.append(date).append(" ");
		if (showSessionId) {
			String sessionLabel;
			if (sessionId == null)
				sessionLabel = Text.changeSize("", 16, '_');
			else if (sessionId.length() > 16) {
				int len = sessionId.length();
				sessionLabel = "..." + sessionId.substring(len - 13, len);
			}
			else sessionLabel = Text.changeSize(sessionId, 16, '_');
			staticContents.append(sessionLabel).append(" ");
		}
		if (showClassName) {
			String ApplicationLabel;
			if (ApplicationName == null)
				ApplicationLabel = Text.changeSize("", 14, '_');
			else if (ApplicationName.length() > 14) {
				int len = ApplicationName.length();
				ApplicationLabel = "..." + ApplicationName.substring(len - 11, len);
			}
			else ApplicationLabel = Text.changeSize(ApplicationName, 14, '_');
			staticContents.append(ApplicationLabel).append(" ");
		}
		staticContents.append(mensaje);
		return staticContents.toString();
	}

	/**
	 * Adds only the date prefix. writeTrace uses it to wrap the already built suffix, and
	 * writeLog(Object) uses it for plain log lines.
	 */
	public String formatMessage(Object mensaje, java.util.Date fecha) {
		String date = formatDate(fecha);
		StringBuffer staticContents = new StringBuffer(128);
		if (showDate) staticContents.append(date).append(" ");
		staticContents.append(mensaje);

		return staticContents.toString();
	}

	/**
	 * A String message is used as it is, and any other object through toString; a null message is
	 * appended by StringBuffer as the text null. Field order is thread, session, label,
	 * application, method, message.
	 */
	public StringBuffer formatMessageSuffix(String sessionId, String ApplicationName, Object objectoInvocador, Object metodoInvocador, Object mensaje) {
		String strMensaje = null;
		try {
			strMensaje = (String)mensaje;
		}
		catch (NullPointerException npe) {
			strMensaje = "null";
		}
		catch (ClassCastException cce) {
			strMensaje = mensaje.toString();
		}
		StringBuffer suffixBuf = new StringBuffer(100);
		if (showThread) suffixBuf.append(getThreadName()).append(" ");
		if (showSessionId) {
			String sessionLabel;
			if (sessionId == null)
				sessionLabel = Text.changeSize("", 16, '_');
			else if (sessionId.length() > 16) {
				int len = sessionId.length();
				sessionLabel = "..." + sessionId.substring(len - 13, len);
			}
			else sessionLabel = Text.changeSize(sessionId, 16, '_');
			suffixBuf.append(sessionLabel).append(" ");
		}
		if (showClassName) {
			String ApplicationLabel;
			if (ApplicationName == null)
				ApplicationLabel = Text.changeSize("", 14, '_');
			else if (ApplicationName.length() > 14) {
				int len = ApplicationName.length();
				ApplicationLabel = "..." + ApplicationName.substring(len - 11, len);
			}
			else ApplicationLabel = Text.changeSize(ApplicationName, 14, '_');
			suffixBuf.append(ApplicationLabel).append(" ");
		}
		if (showApplication) suffixBuf.append(getApplicationName()).append(" ");
		if (showMethod) suffixBuf.append(getMethodName(objectoInvocador, metodoInvocador)).append(" ");
		suffixBuf.append(strMensaje);
		return suffixBuf;
	}

	/**
	 * Unlike the overload above, the session comes from the per-thread value through getSessionId
	 * and not from a parameter.
	 */
	public StringBuffer formatMessageSuffix(Object objectoInvocador, Object metodoInvocador, Object mensaje) {
		String strMensaje = null;
		String strMetodo = "";
		try {
			strMensaje = (String)mensaje;
		}
		catch (NullPointerException npe) {
			strMensaje = "null";
		}
		catch (ClassCastException cce) {
			strMensaje = mensaje.toString();
		}
		try {
			strMetodo = (String)metodoInvocador;
		}
		catch (NullPointerException npe) {
			strMetodo = "null";
		}
		catch (ClassCastException cce) {
			strMetodo = mensaje.toString();
		}
		StringBuffer suffixBuf = new StringBuffer(100);
		if (showThread) suffixBuf.append(getThreadName()).append(" ");
		if (showSessionId) suffixBuf.append(getSessionId()).append(" ");
		if (showApplication) suffixBuf.append(getApplicationName()).append(" ");
		if (showMethod) suffixBuf.append(getMethodName(objectoInvocador, metodoInvocador)).append(" ");
		suffixBuf.append(strMensaje);
		return suffixBuf;
	}


	/**
	 * The thread name is passed through Text.changeSize with width 4 and '_' as the filler to keep
	 * the column narrow.
	 */
	public String getThreadName() {
		return (Text.changeSize(Thread.currentThread().getName(), 4, '_', false));
	}

	/**
	 * Uses the per-thread session value. Null gives NO_SESSION_LABEL, and a value longer than 16
	 * keeps its first 13 characters plus "...", the opposite end from formatMessage, which keeps
	 * the last 13.
	 */
	public String getSessionId() {
		Object objectValue = null;
		String sessionId = null;
		try {
			objectValue = THREAD_LOCAL_SESSION_ID.get();
		}
		catch (Throwable t) {
			// No hace nada...
		}
		if (objectValue == null) { // Por defecto el sistema.
			sessionId = NO_SESSION_LABEL;
		}
		else {                 // Pero puede ser otro.
			String value = (String)objectValue;
			if (value.length() > 16) {
				sessionId = value.substring(0, 13) + "...";
			}
			else {
				sessionId = Text.changeSize(value, 16, '_');
			}
		}
		return sessionId;
	}

	/**
	 * A configured nombreAplicacion takes precedence over the per-thread value, and a null or
	 * empty per-thread value becomes "[root]". The result is null when showApplication is off, but
	 * the callers only use it when the flag is on.
	 */
	public String getApplicationName() {
		String probAplica = null;
		String fjaNomAplica = null;
		if (showApplication) {
			fjaNomAplica = _properties.getString("jfactory.util.Log.nombreAplicacion");
			if (fjaNomAplica != null) {
				probAplica = Text.changeSize(fjaNomAplica, 15, '_', false);
			}
			else {
				probAplica = (String)THREAD_LOCAL_APPLICATION.get();
				if (probAplica == null || "".equals(probAplica))
					probAplica = "[root]";
				probAplica = Text.changeSize(probAplica, 15, '_', false);
			}
		}
		return probAplica;
	}

	/**
	 * Keeps the last dot-separated part of the class name. When obj is a String, the string itself
	 * is taken as the class name, so ("com.x.Foo", "run") gives Foo.run(). An empty method gives
	 * just the class name, and obj "" gives an empty name padded to 40.
	 */
	public String getMethodName(Object obj, Object metodo) {
		String result = "";
		String className = null;
		StringBuffer buffer = new StringBuffer(64);
		className = obj.getClass().getName();
		if ("java.lang.String".equals(className)) className = (String)obj;
		StringTokenizer tokens = new StringTokenizer(className, ".", false);
		String aux, app = className;
		while (tokens.hasMoreTokens()) {
			aux = tokens.nextToken();
			app = aux;
		}
		className = app;
		if (showMethod) {
			buffer.append(className);
			if (!"".equals(metodo)) {
				buffer.append(".").append(metodo.toString()).append("()");
			}
		}
		return (Text.changeSize(buffer, 40, '_', true));
	}

	/**
	 * Passes an empty object and method, so the method column is blank padding.
	 */
	public void writeTrace(Object mensaje) { // Lo graba como TRACE
		writeTrace(TRACE, "", "", mensaje);
	}

	/**
	 * The level filter comes first, so suppressed messages cost no formatting. The level is
	 * inserted at the front of the suffix, and formatMessage then puts the date before it.
	 */
	public void writeTrace(int nivelMsg, String sessionId, String ApplicationName, Object obj, String metodo, Object mensaje, java.util.Date fecha) {
		if (nivelMsg <= _nivelTraza) {
			if (obj == null) obj = "";
			if (metodo == null) metodo = "";
			StringBuffer suffix = formatMessageSuffix(sessionId, ApplicationName, obj, metodo, mensaje);
			if (showLevel) suffix.insert(0, formatNivel(nivelMsg));
			String cadena = formatMessage(suffix, fecha);
			printlnTrace(cadena);
		}
	}

	public void writeTrace(int nivelMsg, String sessionId, String ApplicationName, Object obj, String metodo, Object mensaje) {
		writeTrace(nivelMsg, sessionId, ApplicationName, obj, metodo, mensaje, new java.util.Date());
	}

	public void writeTrace(int nivelMsg, Object obj, String metodo, Object mensaje) {
		writeTrace(nivelMsg, obj, metodo, mensaje, new java.util.Date());
	}

	/**
	 * Same as the session overload, except that session and application come from per-thread
	 * state.
	 */
	public void writeTrace(int nivelMsg, Object obj, String metodo, Object mensaje, java.util.Date fecha) {
		if (nivelMsg <= _nivelTraza) {
			if (obj == null) obj = "";
			if (metodo == null) metodo = "";
			StringBuffer suffix = formatMessageSuffix(obj, metodo, mensaje);
			if (showLevel) suffix.insert(0, formatNivel(nivelMsg));
			String cadena = formatMessage(suffix, fecha);
			printlnTrace(cadena);
		}
	}

	/**
	 * Alias of the four-argument writeTrace, stamped with the current time.
	 */
	public void writeTraza(int nivelMsg, Object obj, String metodo, Object mensaje) {
		writeTrace(nivelMsg, obj, metodo, mensaje, new java.util.Date());
	}

	public void writeTraza(Object mensaje) { // Para permitir escribir trazas con un solo parametro.
		writeTrace(mensaje);
	}

	/**
	 * Log lines skip the level filter and are always written while a stream is open.
	 */
	public void writeLog(String sessionId, String ApplicationName, Object objectoInvocador) {
		printlnLog(formatMessage(sessionId, ApplicationName, objectoInvocador, new java.util.Date()));
	}

	public void writeLog(Object objectoInvocador) {
		printlnLog(formatMessage(objectoInvocador, new java.util.Date()));
	}

	/**
	 * Written with no date, level or method prefix.
	 */
	public void writeRawTrace(Object objectoInvocador) {
		printlnTrace(objectoInvocador);
	}

	public void writeRawLog(Object objectoInvocador) {
		printlnLog(objectoInvocador);
	}

	/**
	 * Entries without an invoking object or method go through the one-argument writers, so a trace
	 * entry is recorded at TRACE level. Any type other than "TRACE" is written to the log with the
	 * current time, and its level and date are ignored.
	 */
	public void writeLogEntry(LogEntry entry) {
		Object obj = entry.getInvokingObject();
		String met = entry.getMethodName();
		Object msg = entry.getMessage();
		int nivel = entry.getLevel();
		java.util.Date date = entry.getDate();
		String tipoTraza = entry.getTypeLog();
		if ((obj == null) || (met == null)) {
			if (tipoTraza.equals("TRACE")) {
				writeTrace(msg);
			}
			else {
				writeLog(msg);
			}
		}
		else {
			if (tipoTraza.equals("TRACE")) {
				if (date != null) {
					writeTrace(nivel, obj, met, msg, date);
				}
				else {
					writeTrace(nivel, obj, met, msg);
				}
			}
			else {
				writeLog(msg);
			}
		}
	}

	public final int getLevel() {
		return (_nivelTraza);
	}

	/**
	 * Throwables are swallowed, including a null stream before setProperties; PrintStream itself
	 * reports write errors only through its error flag.
	 */
	public void printlnTrace(Object objectoInvocador) {
		try {
			traceStream.println(objectoInvocador);
		}
		catch (Throwable t) {
			// No hace nada para que no se caiga el hilo.
		}
	}

	public void printlnLog(Object objectoInvocador) {
		try {
			logStream.println(objectoInvocador);
		}
		catch (Throwable t) {
			// No hace nada para que no se caiga el hilo.
		}
	}

	/**
	 * Also runs from closeStreams. The threads and the hook are stopped before the streams are
	 * closed, so neither the flusher nor the hook touches a closed stream afterwards.
	 */
	public void finalize() { // Detiene los hilos y cierra los ficheros.
		if (sharesTransientData) return; // Son de la instancia original, que sigue escribiendo.
		finalizing = true;
		removeDayCheckerDaemon();
		removeLogFlusherDaemon();
		removeShutdownHook();
		closeStreams();
		try {
			super.finalize();
		}
		catch (Throwable ex) {
			System.err.println(ex + " Excepción en el método SingleLog.finalize() ");
			ex.printStackTrace();
		}
	}

	/**
	 * Null gives "null", a String is returned as it is, and any other object gives its toString.
	 */
	public String objectToString(Object objectoInvocador) {
		String res;
		if (objectoInvocador == null)
			res = "null";
		else
			try {
				res = (String)objectoInvocador;
			}
			catch (ClassCastException cce) {
				res = objectoInvocador.toString();
			}
		return res;
	}

	private SimpleDateFormat getFormatter() {
		return (FORMATTER);
	}

	private SimpleDateFormat getReducedFormatter() {
		return (REDUCED_FORMATTER);
	}

	/**
	 * Copies references, not copies, so both instances write to the same PrintStreams. The stop
	 * flags and _isActive are not copied.
	 */
	public void shareTransientDataWith(SingleLog other) {
		other.logStream = this.logStream;
		other.traceStream = this.traceStream;
		other.dayCheckerThread = this.dayCheckerThread;
		other.logFlusherThread = this.logFlusherThread;
		other.shutdownHookThread = this.shutdownHookThread;
		other.finalizing = this.finalizing;
	}

	/**
	 * Synchronized on the class so that concurrent deserializations see the map consistently. If
	 * the instance that wrote this copy is still active, its streams and threads are shared;
	 * otherwise setProperties reopens the files and starts new threads for this copy.
	 */
	private void readObject(ObjectInputStream in)
		 throws IOException, ClassNotFoundException {

		// Siempre debe leer los atributos serializables por defecto de la clase.
		in.defaultReadObject();

		// Código de recuperación de atributos transient.
		synchronized (this.getClass()) {
			SingleLog finalInstance = (SingleLog) _serializedInstances.get(_instanceId);
			if (finalInstance == null || !finalInstance._isActive) { // No estaba
				this.setProperties(this._properties);
			}
			else {
				finalInstance.shareTransientDataWith(this);
				sharesTransientData = true;
			}
		}
	}

	/**
	 * Flushes first, so the files hold everything written before the snapshot. The self-reference
	 * is taken out of the properties only while writing, then restored, and this instance is
	 * recorded so that a later readObject in this JVM can find it.
	 */
	private void writeObject(ObjectOutputStream out)
		 throws IOException {

		// Antes de serializarse se vuelcan los últimos datos.
		this.flushStreams();
		_properties.remove("jfactory.util.Log.objetoLog");

		// Siempre se llama a este método por defecto.
		out.defaultWriteObject();

		_properties.put("jfactory.util.Log.objetoLog", this); // Y se restituye para que funcione.
		_serializedInstances.put(_instanceId,this);
	}

	// Accesores usados por los hilos internos.
	public static boolean isDayCheckerStopped(SingleLog inst) {
		// Static accessors used by the inner Runnables, which pass SingleLog.this to reach the
		// outer instance's stop flags and streams.
		return inst.dayCheckerStopped;
	}

	public static void setDayCheckerStopped(SingleLog inst, boolean b) {
		inst.dayCheckerStopped = b;
	}

	public static boolean isFlusherStopped(SingleLog inst) {
		return inst.flusherStopped;
	}

	public static void setFlusherStopped(SingleLog inst, boolean b) {
		inst.flusherStopped = b;
	}

	public static PrintStream getTraceStream(SingleLog inst) {
		return inst.traceStream;
	}

	public static PrintStream getLogStream(SingleLog inst) {
		return inst.logStream;
	}


	/**
	 * Called from the shutdown hook, and delegates to the same pool dump that runs on each close.
	 */
	public static void dumpInstancesOnExit() {
		dumpInstancesInfo();
	}
}
