package jfactory.util;

/**
 * Worker thread of a {@link ThreadPool ThreadPool}: it waits for the works posted to the pool queue and runs them,
 * until no work is received within its idle timeout or an exception ends its loop.
 */
public final class PooledThread extends Thread {

  // time-out interval waiting for a work request
  private long idleTimeoutMillis = ThreadPool.DEFAULT_WAIT_TIMEOUT_MILLIS;

  // pool this thread belongs to
  public final ThreadPool pool;


  /**
  * Creates a new PooledThread object and a new thread.
  */
  public PooledThread(ThreadPool pool, long timeout) {
	// Passing the pool as the thread group lets ThreadPool.endAllThreads() reach this thread
	// through ThreadGroup.interrupt().
	super(pool, new StringBuffer("t").append(Text.changeSize(String.valueOf(ThreadPool.allocateThreadNumber()), 3, '0', false)).toString());	
	this.pool = pool;
	// The initial threads of a pool are created with 0 here, while the threads that
	// start(Runnable) adds get the pool idle time-out.
	idleTimeoutMillis = timeout;
  }

  /**
  * Waits for work to do and runs it. After having completed a work, the thread waits for another one.
  * The loop ends when no work is received or when an exception is thrown; then the pool size is reduced.
  */
  public void run () {
      // Set only when no work was obtained; an exception from a work leaves the loop through the
      // outer catch instead.
      boolean finished = false;

      Runnable work = null;

      try {
	  while (finished == false) {

              // get a Runnable.
              synchronized(ThreadPool.getWorkQueue(pool)) {

                  // this thread becomes idle
                  ThreadPool.setIdleCount(pool, ThreadPool.getIdleCount(pool)+1);

                  // wait for work
                  try {
                      // time out and recycle if idle too long
                      work = (Runnable)ThreadPool.getWorkQueue(pool).dequeueBlocking(idleTimeoutMillis);
                  } catch( Throwable e) {
                      // Any failure while waiting is handled like a time-out: work stays null, so
                      // this thread leaves the loop and the pool.
                      work = null;
                      pool.log.writeTrace(Log.ERROR, "ThreadPool.PooledThread", "run", (new StringBuffer("Throwable running work:\n").append(JFactoryException.getStackTrace(e))).toString());
                  }

                  // no longer idle; keep track of the lowest number of idle threads
                  ThreadPool.setIdleCount(pool, ThreadPool.getIdleCount(pool)-1);

                  // minIdle is a low-water mark that starts at the initial pool size, so it only
                  // records drops below that size.
                  if(ThreadPool.getIdleCount(pool)<ThreadPool.getMinIdle(pool))
                      ThreadPool.setMinIdle(pool, ThreadPool.getIdleCount(pool));

              } // releases lock on the ThreadPool workQueue.

              // if dequeued returns null, this thread should finish.
              if (work != null) {
                  pool.log.writeTrace(Log.DEBUG, "ThreadPool.PooledThread", "run", "Starting work...");
                  // The work runs outside the queue lock, so other threads can take works and
                  // start(Runnable) can post them meanwhile.
                  work.run();
                  pool.log.writeTrace(Log.DEBUG, "ThreadPool.PooledThread", "run", "Work done");
              } else {

                  // no work: leave the loop
                  finished = true;
              }
	  }// while
        
      } catch (Exception e) {
	  // A work that throws an Exception ends this thread; the finally block still removes it from
	  // the pool count.
	  pool.log.writeTrace(Log.ERROR, "ThreadPool.PooledThread", "run", new StringBuffer("Exception running work:\n").append(e).toString());
	  // this thread wont be available anymore

      } finally {

	  // this thread leaves the pool
	  synchronized(ThreadPool.getWorkQueue(pool)) {
              // Done under the same lock that start(Runnable) uses to increment poolSize, so the
              // count stays consistent. The idle count is then capped so it never exceeds the pool
              // size.
              ThreadPool.setPoolSize(pool, ThreadPool.getPoolSize(pool)-1);
              if (ThreadPool.getIdleCount(pool)>ThreadPool.getPoolSize(pool))
                  ThreadPool.setIdleCount(pool, ThreadPool.getPoolSize(pool));
	  }

	  // Logged outside the lock, so the size shown may already have been changed by another
	  // thread.
	  pool.log.writeTrace(Log.DEBUG, "ThreadPool.PooledThread", "run"
	                                                        , (new StringBuffer("Stop waiting for new work. Reduced pool size to ")
                                                                   .append(ThreadPool.getPoolSize(pool)).append(" threads").toString()));
      }

  } // run()

}
