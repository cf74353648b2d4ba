package jfactory.util;

/**
 * Thread under time-out. That is, it runs a given routine that can terminate its processing either by itself (execution with success) or by timing out and reporting not being able to terminate in, which will mean that is was not able to finish its execution in a given time limit.
 *
 */

public final class TimeThread extends Thread {

  public Runnable task;
  public boolean finished;

  private TimeThread() { }

  /**
  * Run with external timed time-out check.
  *
  * @param execution  allows to add the solution proper 'body' of the task runned. The execution should be define here.
  * @param timeoutMillis time to wait (time-out).
  * @throws TimeoutException if the body did not finish within the time-out.
  *
  */
  public TimeThread(Runnable execution, long timeoutMillis) throws TimeoutException {
      this();
      this.task = execution;
      this.finished = false;

      // As a daemon, a body that never ends does not keep the JVM alive after the time-out.
      setDaemon(true);
      start();

      // Looping on finished covers spurious wake-ups and a body that ends before wait() is
      // reached. Example: with a 500 ms time-out and a wake-up after 200 ms, the next wait is 300
      // ms.
      synchronized (this) {
	  try {
                // wait until the body has finished or the time-out has elapsed.
                final long deadline = System.currentTimeMillis() + timeoutMillis;
                long remaining = timeoutMillis;
		while (!finished) {
                    // sleep up to timeout limit millis.
                    wait(remaining);
                    // With a time-out of 0, wait(0) waits without limit and remaining is never
                    // recomputed, so only the end of the body stops the loop.
                    if (timeoutMillis > 0) {
                        remaining = deadline - System.currentTimeMillis();
                        if (remaining <= 0)
                            break;
                    }
		}
	  }
	  catch (InterruptedException ie) {
              System.err.println(ie);
	  }
	  if (!finished) {   
              // This only asks the body to stop; the body keeps running unless it reacts to
              // interruption.
              interrupt();
              throw new TimeoutException(new StringBuffer("Thread interrumpido: El cuerpo de ejecución no se completó en ").append(timeoutMillis).append("ms").toString());
	  }
      }
  }

  // run body with embedded system time-out control
  public void run() {
      synchronized (this) {
	  this.finished = false;
	}

      // do business here

      try {
	  if (task != null)
	      task.run();
      }
      finally {
	  // finished is set in finally, so a body that throws still wakes the waiting constructor.
	  synchronized (this) {
	      this.finished = true;

	      // wake up the constructor waiting for the body to be completed.
	      notifyAll();
	  }
      }
  }
}
