package jfactory.util;

/**
 * Implementa una cola con bloqueos.
 * Utilizado por el log asincrono.
 */
public final class BlockingQueue extends Queue {

    /** Tiempo de bloqueo.	*/
    private long timeout = 0L;

    /**
     * Constructor por defecto.
     */
    public BlockingQueue() {
        // A timeout of 0 means dequeue waits with no time limit.
        this(0L);
    }

    /**
     * Constructor.
     *
     * @param log Objeto log.
     */
    public BlockingQueue(Log log) {
        this(log, 0L);
    }

    /**
     * Constructor.
     *
     * @param timeout Tiempo de bloqueo del dequeue.
     */
    public BlockingQueue(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Constructor.
     *
     * @param log Objeto log.
     * @param timeout Tiempo de bloqueo del dequeue.
     */
    public BlockingQueue(Log log, long timeout) {
        super(log);
        this.timeout = timeout;
    }

    /**
     * Extrae un elemento de la cola.
     *
     * @return El elemento extraido de la cola. Si no hay elementos. el llamador se queda bloqueado
     * hasta que se produzca el objeto o hasta que salte el timeout (solo si se ha fijado).
     */
    public final Object dequeue() {
        return this.dequeue(timeout);
    }

    /**
     * Extrae un elemento de la cola.
     *
     * @return El elemento extraido de la cola o null si se ha indicado un tiempo de espera y se ha
     * cumplido o se ha producido algún error. Si no hay elementos. el llamador se queda bloqueado
     * hasta que se produzca el objeto o hasta que salte el timeout (solo si se ha fijado).
     */
    public final synchronized Object dequeue(long ltimeout) {
        // The synchronized wrapper holds the monitor that wait() needs. dequeueBlocking and
        // dequeueDefault do not take it themselves. Without it, wait throws
        // IllegalMonitorStateException, which is caught and returns null.
        return dequeueBlocking(ltimeout);
    }

    /**
     * Implementación de dequeue bloqueado.
     */
    public final Object dequeueDefault() {
        return dequeueBlocking(timeout);
    }

    /**
     * Implementación de dequeue bloqueado.
     */
    public final Object dequeueBlocking(long ltimeout) {
        try {
            if (_size <= 0) {
                if (ltimeout > 0L) {
                    long t = System.currentTimeMillis();
                    long espera = 0L;
                    do {
                        // Waits only for the remaining time. For example, with a timeout of 1000
                        // ms and a wakeup after 300 ms, the next wait is 700 ms. The loop also
                        // absorbs spurious wakeups.
                        this.wait(ltimeout - espera);
                        espera = System.currentTimeMillis() - t;
                    } while (_size <= 0 && espera < ltimeout);
                } else {
                    do {
                        this.wait();
                    } while (_size <= 0);
                }
            }

            return dequeueUnsynchronized();
        } catch (Exception e) {
            // Errors are reported only when a log was given to the constructor. Otherwise null is
            // returned silently.
            if (_log != null) {
                _log.writeTrace(Log.ERROR, this, "dequeue",
                                new StringBuffer("Exception ocurred during dequeue: ").append(e).
                                toString());
            }
            return null;
        }
    }

    /**
     * Mete un elemento en la cola.
     *
     * @param obj Elemento a meter en la cola.
     */
    public final synchronized void enqueue(Object obj) {
        // Holds the monitor that notify() requires. Callers of enqueueAndNotify must hold it too.
        enqueueAndNotify(obj);
    }

    /**
     * Implementación de enqueue.
     */
    public final void enqueueAndNotify(Object obj) {
        try {
            enqueueUnsynchronized(obj);
            // Wakes a single waiter, which matches the single element added.
            this.notify();
        } catch (Exception e) {
            if (_log != null) {
                _log.writeTrace(Log.ERROR, this, "enqueue",
                                new StringBuffer("Exception ocurred during enqueue: ").append(e).
                                toString());
            }
        }
    }

}
