package jfactory.util;

import jfactory.util.fast.FastVector;

/**
 * Pool of worker threads that run the {@link Runnable} works posted with {@link #start(Runnable)}.
 *
 * <BR><B>Description:</B>
 * <p>The works are kept in a {@link BlockingQueue BlockingQueue} and are taken by the idle threads of the pool.
 * When a work is posted and fewer idle threads than the increment size are available, new threads are added
 * to the pool (at most the increment size at a time), up to the maximum pool size. The threads added this way
 * wait for new works up to the idle timeout before finishing.</p>
 *
 * <p>Every pool is registered in {@link #INSTANCES} until {@link #endAllThreads()} is called, and its state can be
 * traced with {@link #dumpInfo()} or {@link #dumpAllInstancesInfo()}.</p>
 *
 * <p>The {@link jfactory.util.Log Log} used is the one stored in the <code>jfactory.util.Log.objetoLog</code>
 * property; if none is found, a {@link DummieLog DummieLog} instance is used.</p>
 */
public final class ThreadPool extends ThreadGroup {

  /**
   * The defaults give 2 initial threads, growth by 2 threads at a time and at most 128 threads.
   */
  public static final int DEFAULT_INITIAL_THREAD_COUNT = 2, DEFAULT_INCREMENTBY = 2, DEFAULT_MAX_THREAD_COUNT = 128;
  /**
   * 30*60*1000 = 1,800,000 ms; the product fits in an int before it is widened to long.
   */
  public static final long DEFAULT_WAIT_TIMEOUT_MILLIS = 30*60*1000; // 30 minutes
  /**
   * Every constructed pool is added here and stays referenced until its endAllThreads() is called.
   */
  public static final FastVector INSTANCES = new FastVector();

  private static ThreadPool instance = null;

  /**
  * Used to make each ThreadPool instance unique.
  * @see #getName
  */
  private static int poolCounter = 0;

  /**
  *  Used to generate thread numbers.
  *  @see #nextThreadNumber
  */
  private static int threadCounter = 0;

  /**
   * The first call creates a pool with every default; later calls return that same pool.
   */
  public static ThreadPool getInstance() {
	if (instance == null)
		instance = new ThreadPool();
	return instance;
  }
        

  public Propiedades properties = null;
  public Log log = null;
  /**
   * Overwritten by every constructor, so dumpAllInstancesInfo() writes to the log of the most
   * recently created pool.
   */
  public static Log defaultLog = null;

  // queue of work to be done.
  private BlockingQueue workQueue = null;

  // maximum number of threads to use
  private int maxPoolSize = DEFAULT_MAX_THREAD_COUNT;

  // initial (minimum) number of threads
  private int minPoolSize = DEFAULT_INITIAL_THREAD_COUNT;

  // number of threads in pool.
  private int poolSize = minPoolSize;

  // interval a pool thread is kept in the wait-state before expiring itself.
  private long idleTimeoutMillis = DEFAULT_WAIT_TIMEOUT_MILLIS;

  // how many to add at a time
  private int incrementBy = DEFAULT_INCREMENTBY;

  /** statistics variables */
  // requests posted
  private long requestCount = 0;

  // number of threads currently waiting for work
  private int idleCount = 0;

  // lowest number of idle threads observed
  private int minIdle = 0;


  /**
  * Creates a pool of threads and starts its initial threads.
  *
  * @param minSize the number of threads started when the pool is created (at most <code>maxSize</code>).
  * @param maxSize the maximum number of threads of the pool; a value not greater than <code>0</code> selects {@link #DEFAULT_MAX_THREAD_COUNT}.
  * @param increment how many threads are added at a time when fewer idle threads than this number are available.
  * @param timeoutMillis the interval (in milliseconds) that an added thread can wait without doing any actual work; negative values are taken as <code>0</code>.
  * @param props a instance of the {@link jfactory.util.Propiedades properties object} from which a {@link jfactory.util.Log Log} presence will be searched, in order to use it as default log file.
  *
  */
  public ThreadPool(int minSize, int maxSize, int increment, long timeoutMillis, Propiedades props) {
	// poolCounter++ makes the group names pool0, pool1, pool2 and so on, one per pool.
	super(new StringBuffer("pool").append(poolCounter++).toString());

	properties = props;
	if (props != null) {
            // The property must hold a Log, otherwise the cast throws ClassCastException.
            log = (Log)props.get("jfactory.util.Log.objetoLog");
	}
        if (log == null)
            log = new DummieLog();
        defaultLog = log;

	// Example: maxSize 0 with minSize 200 gives a maximum of 128 threads and then a minimum of 128
	// threads.
	maxPoolSize = maxSize>0 ? maxSize : DEFAULT_MAX_THREAD_COUNT;
	minPoolSize = Math.min(minSize, maxPoolSize);
        // poolSize already counts the initial threads, so the loop below does not increment it.
        poolSize = minPoolSize;
        // minIdle starts at the initial size, so the first drop in idle threads is recorded.
        minIdle  = poolSize;

	incrementBy = increment;
	// Negative time-outs become 0 for both the queue and the added threads.
	idleTimeoutMillis = Math.max(timeoutMillis, 0);

	// create a work queue for idle threads to wait on.
	workQueue = new BlockingQueue(log, idleTimeoutMillis);

	// create and start the initial threads. All start as idle.
	for (int i=0; i<minPoolSize; i++) {
            new PooledThread(this, 0).start();
	}


	INSTANCES.addElement(this);

	// Needs log, which is always non-null at this point because a missing Log is replaced by a
	// DummieLog.
	dumpInfo();
  }	


  /** Constructor with supplied initial and maximum sizes, from props,
  *  default increment size and default idle timeout
  */
  public ThreadPool(int minSize, int maxSize, Propiedades props) {
	this(minSize, maxSize, DEFAULT_INCREMENTBY, DEFAULT_WAIT_TIMEOUT_MILLIS, props);
  }	


  /** Constructor with supplied initial size, maximum size, increment size and idle timeout
  */
  public ThreadPool(int minSize, int maxSize, int increment, long timeoutMillis) {
	this(minSize, maxSize, increment, timeoutMillis, (Propiedades)null);
  }

  /** Constructor with supplied initial size, maximum size and increment size
  */
  public ThreadPool(int minSize, int maxSize, int increment) {
	this(minSize, maxSize, increment, DEFAULT_WAIT_TIMEOUT_MILLIS, (Propiedades)null);
  }	


  /** Constructor with supplied initial size and props, default maximum size,
  *  default increment size and default idle timeout
  */
  public ThreadPool(int minSize, Propiedades props) {
	this(minSize, DEFAULT_MAX_THREAD_COUNT, props);
  }

  /** Constructor with default initial threads size and props specified
  */	
  public ThreadPool(Propiedades props) {
	this(DEFAULT_INITIAL_THREAD_COUNT, DEFAULT_MAX_THREAD_COUNT, props);
  }

  /** Constructor with default increment size and default idle timeout
  */
  public ThreadPool(int minSize, int maxSize) {
	this(minSize, maxSize, (Propiedades)null);
  }

  /**
  * Creates a ThreadPool with the default initial size, maximum size, increment size and idle timeout.
  * <p>
  * A {@link DummieLog} instance will be used.
  */
  public ThreadPool() {
	this(DEFAULT_INITIAL_THREAD_COUNT, DEFAULT_MAX_THREAD_COUNT);
  }

  /** Changes the log used by this pool.
  *
  * @param newLog the new {@link Log Log} object to be used 
  *
  */
  public void setLog(Log newLog) {
	log = newLog;
  }


  /**
  * Request that a runnable be executed. The work is queued and will be run by the first available thread of the pool.
  * If fewer idle threads than the increment size are available, new threads are added, up to the maximum pool size.
  *
  * @param        work   an object implementing the Runnable interface, whose <code>run()</code> method is called by a pool thread.
  *
  */
  public final void start(final Runnable work) {
	// lock the workQueue for the duration
	// to protect the values of idleCount and queue.
	synchronized (workQueue) {
            // queue work and notify a thread it is available.
            requestCount++;
            // The work is queued and idleCount is read under the same lock that pool threads use
            // to change it.
            workQueue.enqueueAndNotify(work);

            // if fewer idle threads than the increment size are available and
            // we haven't reached the maximum number of threads allowed,
            // then increase the number of threads handled.
            if ( idleCount < incrementBy) {
                // loop to create new threads as needed up to maximum
                for (int icnt=0;(poolSize<maxPoolSize) && (icnt<incrementBy); icnt++) {

                    // create, start, and increment the number of threads active
                    new PooledThread(this, idleTimeoutMillis).start();
                    // Counted by the posting thread rather than the new one, so start(Runnable)
                    // calls made before that thread runs already see it. Example: incrementBy 2,
                    // one idle thread, poolSize 127 and a maximum of 128 add only one thread.
                    poolSize++;
                }
            } // else there are idle threads available and the work should be awaiting one of them to get ready again...

	} // synchronized
  }
	

  /**
  * Interrupts all threads created for this pool instance and removes the current pool instance from the general pools instances list.
  *
  */ 
  public final void endAllThreads() {
	// interrupt every thread of this group
	interrupt();
        // Once removed, the pool no longer appears in dumpAllInstancesInfo().
        INSTANCES.removeElement(this);
  }


  /** Allocate a new thread number. */
  private static synchronized int nextThreadNumber() {
	// Static and synchronized, so threads of different pools never receive the same number at the
	// same time.
	int threadNumber = threadCounter;
	if (threadCounter < 0x7FFFFFFF) {
            threadCounter++;
	} else {
            // After 0x7FFFFFFF (Integer.MAX_VALUE) has been handed out, numbering restarts at 256.
            // The sequence then runs 2147483646, 2147483647, 256, 257.
            threadCounter = 256;
	}
	return threadNumber;
  }

  /**
  *  Returns a string representation of this object.
  *
  * @return dump  a representation of the current state of the pool
  *
  */
  public String toString() {
      // The lock gives a consistent snapshot of the counters that pool threads update under the
      // same lock.
      synchronized(workQueue) {
	// Active threads are poolSize minus idleCount. The minutes are truncated, so 90,000 ms shows
	// as 1 minute.
	return new StringBuffer(256)
		.append(Log.LS).append("\tPool name: ").append(getName()).append("; object: ").append(super.toString()).append(Log.LS)
		.append("\t\t").append(Text.changeSize("Total number of requests: ",40)).append(requestCount).append(Log.LS)
		.append("\t\t").append(Text.changeSize("Current pool size: ",40)).append(poolSize).append(Log.LS)
		.append("\t\t").append(Text.changeSize("Minimum pool size: ",40)).append(minPoolSize).append(Log.LS)
		.append("\t\t").append(Text.changeSize("Maximum (reached) pool size: ",40)).append(maxPoolSize).append(Log.LS)
		.append("\t\t").append(Text.changeSize("Maximum (defined) pool size: ",40)).append(maxPoolSize).append(Log.LS)
		.append("\t\t").append(Text.changeSize("Idle thread wait timeout: ",40)).append(idleTimeoutMillis).append(" ms. (").append(idleTimeoutMillis/(60*1000)).append(" minutes)").append(Log.LS)
		.append("\t\t").append(Text.changeSize("Current number of active threads: ",40)).append(poolSize-idleCount).append(Log.LS)
		.append("\t\t").append(Text.changeSize("Current number of idle threads: ",40)).append(idleCount).append(Log.LS)
		.append("\t\t").append(Text.changeSize("Minimun number of idle threads: ",40)).append(minIdle).append(Log.LS)
		.append("\t\t").append(Text.changeSize("Current number of pending works: ",40)).append(workQueue.size()).append(Log.LS)
		.append("\t\t").append(Text.changeSize("Maximum number of pending works: ",40)).append(workQueue.maxSize()).append(Log.LS)
		.toString();
      }
  }

  public static FastVector getInstances() {
	return INSTANCES;
  }

  public void dumpInfo() {
	log.writeTrace(Log.DEBUG, this, "dumpInfo", toString());
  }

  public static void dumpAllInstancesInfo() {
	int nPools = INSTANCES.size();
	// With no registered pool, defaultLog is never touched. Every pool that registers itself has
	// already set it.
	if (nPools > 0) {
            StringBuffer sb = new StringBuffer(256);
            sb.append("Number of thread pools: ").append(nPools).append(Log.LS);
            for(int idx=0; idx<nPools; idx++)
                sb.append(INSTANCES.elementAt(idx).toString());
            defaultLog.writeTrace(Log.DEBUG, "ThreadPool", "dumpAllInstancesInfo", sb);
	} // else: no pools instances were created from this program up to the moment...
  }

  public static int allocateThreadNumber() {
      return ThreadPool.nextThreadNumber();
  }

  /**
   * These static accessors serve PooledThread. Callers hold the work queue lock so that their
   * updates agree with start(Runnable).
   */
  public static BlockingQueue getWorkQueue(ThreadPool instance) {
	return instance.workQueue;
  }

  public static int getPoolSize(ThreadPool instance) {
	return instance.poolSize;
  }

  public static void setPoolSize(ThreadPool instance, int poolSize) {
	instance.poolSize = poolSize;
  }

  public static int getIdleCount(ThreadPool instance) {
	return instance.idleCount;
  }

  public static void setIdleCount(ThreadPool instance, int idleCount) {
	instance.idleCount = idleCount;
  }

  public static int getMinIdle(ThreadPool instance) {
	return instance.minIdle;
  }

  public static void setMinIdle(ThreadPool instance, int minIdle) {
	instance.minIdle = minIdle;
  }

}
