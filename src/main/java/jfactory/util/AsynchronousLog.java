package jfactory.util;

import java.io.Serializable;
import java.util.Properties;

/**
 *
 * AsynchronousLog.
 *
 * This class is a proxy of the threads that are in charge of persisting the traces/logs. The
 * entries are put on queues and written by AsynchLogThread.
 *
 */
public class AsynchronousLog implements Log, Serializable {

    private BlockingQueue logQueue = null;
    private BlockingQueue traceQueue = null;

    public int _nivelTraza;
    public String _nombreFicheroLog;
    public String _nombreFicheroTraza;

    public Propiedades _properties = null;

    /**
     * Constructor by default. Initialises the trace level to 30.
     */
    public AsynchronousLog() {
        // Both queues stay null until setProperties runs, so every write method needs
        // setProperties called first.
        _nivelTraza = NIVEL_TRAZA_DEFECTO;
        logQueue = null;
        traceQueue = null;
    }

    /** @return The logQueue the queue where we put the entries to persist in the log file
     */
    public BlockingQueue getLogQueue() {
        return this.logQueue;
    }


    /** @return The getTraceQueue the queue where we put the entries to persist in the trace file
     */
    public BlockingQueue getTraceQueue() {
        return this.traceQueue;
    }


    /**
     * Asigna las propiedades del objeto Log y en particular el nivel de Trazas. Las propiedades de
     * Log se mantendran durante todo el tiempo de ejecucion por su utilizacion en el resto de los
     * metodos de este objeto.
     *
     * @param prop Objeto Properties con los parametros para la creacion del Log .
     * @see jfactory.util.LogFactory
     */
    public void setProperties(Properties prop) {
        // Registers this log under objetoLog in the caller's properties before any wrapping.
        prop.put("jfactory.util.Log.objetoLog", this);

        Propiedades p;
        if (prop instanceof Propiedades) {
            p = (Propiedades)prop;
        } else {
            p = new Propiedades(prop);
        }
        _properties = p;
        // Falls back to the current level, NIVEL_TRAZA_DEFECTO, when the property is absent.
        _nivelTraza = _properties.getInt("jfactory.util.Log.nivelTraza", _nivelTraza);
        // Must run before the threads are built, because each AsynchLogThread keeps the queue
        // reference it receives. Each call creates new queues and two new threads.
        openStreams();

        Thread threadLog = new Thread(new AsynchLogThread(logQueue));
        Thread threadTrace = new Thread(new AsynchLogThread(traceQueue));
        // Daemon threads do not keep the JVM alive, so entries still queued at exit may never be
        // written.
        threadLog.setDaemon(true);
        threadTrace.setDaemon(true);
        threadLog.setPriority(Thread.MIN_PRIORITY);
        threadTrace.setPriority(Thread.MIN_PRIORITY);
        threadLog.setName("LogThreadDaemon");
        threadTrace.setName("TraceThreadDaemon");

        System.out.println("Lanzados los dos threads");
        threadLog.start();
        threadTrace.start();

    } // method setProperties


    /**
     * Write a trace at the desired level
     *
     * @param traceLevel The level of the trace you must write. If this level is major than the
     * current set here, it won't be written
     * @param invokerObject Object that throws the invocation
     * @param method Method from which invocation of trace have taken place
     * @param traceMessage Message to write
     */
    public void writeTraza(int traceLevel, Object invokerObject, String method, Object traceMessage) {
        writeTrace(traceLevel, invokerObject, method, traceMessage, new java.util.Date());
    }


    /**
     * Mensaje raw de la traza a escribir.
     *
     * @param mensaje Mensaje raw a escribir en traza.
     */
    public void writeTraza(Object mensaje) {
        writeTrace(mensaje);
    }


    /**
     * Write a trace at the desired level
     *
     * @param traceLevel The level of the trace you must write. If this level is major than the
     * current set here, it won't be written
     * @param invokerObject Object that throws the invocation
     * @param method Method from which invocation of trace have taken place
     * @param traceMessage Message to write
     */
    public void writeTrace(int traceLevel, Object invokerObject, String method, Object traceMessage) {

        writeTrace(traceLevel, invokerObject, method, traceMessage, new java.util.Date());


    }


    /** Writes the trace if the level passed is lower than or equal to the level of the trace
     * configured in the application.
     *
     * @param date We use the date passed to be logged in the entry of the queue
     */
    public void writeTrace(int traceLevel, Object invokerObject, String method, Object traceMessage,
                           java.util.Date date) {
        // Lower levels are more severe. Only entries at or below the configured level are queued.
        if (traceLevel <= _nivelTraza) {

            if (invokerObject == null) {
                // Empty strings replace nulls so that writeLogEntry treats the entry as a leveled
                // trace rather than a raw one.
                invokerObject = "";
            }

            if (method == null) {
                method = "";
            }

            LogEntry logEntry = new LogEntry(invokerObject, method, traceMessage, traceLevel, date,
                                             "TRACE");
            traceQueue.enqueue(logEntry);
        } // if
    } // method writeTrace

    /** Write the trace at the level specified
     */
    public void writeTrace(int traceLevel, String queue, String group, Object invokerObject,
                           String method, Object traceMessage) {

        // queue and group are ignored.
        writeTrace(traceLevel, invokerObject, method, traceMessage);
    }

    public void writeTrace(Object traceMessage) {

        // Raw entries carry level -1 and a null invoker, method and date. writeLogEntry recognises
        // them by the null invoker or method.
        LogEntry logEntry = new LogEntry(null, null, traceMessage, -1, null, "TRACE");
        traceQueue.enqueue(logEntry);

    }// method writeTrace

    /** Writes the message on the main Log; queue and group are not written.
     */
    public void writeLog(String queue, String group, Object traceMessage) {

        writeLog(traceMessage);
    }


    public void writeLog(Object traceMessage) {

        LogEntry logEntry = new LogEntry(null, null, traceMessage, -1, null, "LOG");
        logQueue.enqueue(logEntry);

    }

    public void writeRawTrace(Object mensaje) {

        LogEntry logEntry = new LogEntry(null, null, mensaje, -1, null, "TRACE");
        traceQueue.enqueue(logEntry);
    }

    public void writeRawLog(Object mensaje) {

        LogEntry logEntry = new LogEntry(null, null, mensaje, -1, null, "LOG");
        logQueue.enqueue(logEntry);
    }

    /*
     * Abre los canales de comunicacion para la escritura de los Logs y las trazas.
     */
    public void openStreams() {
        logQueue = new BlockingQueue();
        traceQueue = new BlockingQueue();
    }


    /*
     * Cierra los canales de comunicacion utilizados para la escritura de Logs y Trazas.
     */
    public void closeStreams() {
    }

    /**
     * Devuelve el nivel del Log.
     *
     * @return Nivel del Log.
     */
    public final int getLevel() {
        return _nivelTraza;
    }

    /**
     * @param logEntry Entrada del log a escribir en fichero.
     */
    public void writeLogEntry(LogEntry logEntry) {

        Object invokingObj = logEntry.getInvokingObject();
        String methodName = logEntry.getMethodName();
        Object message = logEntry.getMessage();
        int level = logEntry.getLevel();
        java.util.Date date = logEntry.getDate();
        String typeLog = logEntry.getTypeLog();

        // A null invoker or method selects the raw path. Leveled trace entries are filtered again
        // against _nivelTraza.
        if ((invokingObj == null) || (methodName == null)) {
            if (typeLog.equals("TRACE")) {
                writeTrace(message);
            } else {
                writeLog(message);
            }
        } else {
            if (typeLog.equals("TRACE")) {
                if (date != null) {
                    writeTrace(level, invokingObj, methodName, message, date);
                } else {
                    // A missing date is replaced by the current time.
                    writeTrace(level, invokingObj, methodName, message);
                }
            } else {
                // LOG entries keep only their message. Invoker, method and level are dropped.
                writeLog(message);
            }
        }

    }


}
