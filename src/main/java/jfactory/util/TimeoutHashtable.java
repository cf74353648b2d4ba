package jfactory.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jfactory.util.fast.FastHashtable;
import jfactory.util.fast.FastVector;

/**
 * Hashtable whose entries expire a given time after they were last put or touched.
 *
 * <br><B>Description:</B>
 * <p>
 * If the time-out is greater than <code>0</code>, a daemon thread periodically removes the expired entries.
 * </p>
 */

public class TimeoutHashtable extends Hashtable implements Map, Cloneable, Runnable, Serializable {

  /**
   * The expiry sweep never runs more often than once per second.
   */
  public static final int MINIMUM_CHECK_FREQUENCY = 1000,
                          DEFAULT_INITIAL_CAPACITY = 101,
                          DEFAULT_CHECK_FREQUENCY =  10000;
  public static final float DEFAULT_LOAD_FACTOR = 0.75F;

  /**
   * Entries live in table and their expiry times in expirations. Every mutating method updates
   * both; the inherited Hashtable storage stays empty.
   */
  private Hashtable table;
  private Hashtable expirations;

  private long timeoutMillis;
  private long checkIntervalMillis;

  private Log log = null;

  private int maxSize = 0;

  private transient Thread checkerThread = null;
  private transient boolean stopRequested = false;

  /**
  * Construct a table with the given initial capacity, timeoutPeriod and load factor.
  * @param initialCapacity the initial number of buckets
  * @param loadFactor the load factor of the hash table
  */
  public TimeoutHashtable(
    int initialCapacity,
    float loadFactor,
    long timeoutMillis,
    Log log
  ) {
    this(
      initialCapacity,
      loadFactor,
      timeoutMillis,
      DEFAULT_CHECK_FREQUENCY,
      log
    );
  }

  /** Constructor override, adding the timing check frequency
  */
  public TimeoutHashtable(
    int initialCapacity,
    float loadFactor,
    long timeoutMillis,
    long timeCtrlFrequency,
    Log log
  ) {
    this.table = new Hashtable(initialCapacity, loadFactor);
    this.expirations = new FastHashtable(initialCapacity, loadFactor);
    this.timeoutMillis = timeoutMillis;

    // The interval is the larger of a quarter of the time-out and the frequency, with the
    // frequency raised to at least 1000 ms. Example: a time-out of 60000 ms with a frequency of
    // 10000 ms gives a 15000 ms interval. An entry can outlive its expiry by up to one interval.
    if (timeCtrlFrequency<MINIMUM_CHECK_FREQUENCY)
	  checkIntervalMillis = Math.max(timeoutMillis/4,MINIMUM_CHECK_FREQUENCY);
	else
	  checkIntervalMillis = Math.max(timeoutMillis/4,timeCtrlFrequency);

    this.log = log;

    // start timeout daemon thread

    createTimeoutCheckerDaemon();

    // The level check avoids building the message when debug traces are off.
    if(log != null && log.getLevel()>=Log.DEBUG)
      log.writeTrace(Log.DEBUG, this, "[Constructor]", new StringBuffer(256)
	  .append("Created a 'Hashtable with timeout':").append(Log.LS)
      .append("\tInitial capacity: ").append(initialCapacity).append(" elements").append(Log.LS)
      .append("\tLoad factor:      ").append(loadFactor*100f).append("%").append(Log.LS)
      .append("\tElements timeout: ").append(timeoutMillis).append(" millis").append(Log.LS)
      .append("\tCheck frequency:  ").append(timeCtrlFrequency).append(" millis")
      .toString());
  }

  /**
  * Construct a table with the given initial capacity, timeout period
  * and a default load factor, which is 0.75.
  * @param initialCapacity the initial number of buckets
  */
  public TimeoutHashtable(
    int initialCapacity,
    long timeoutMillis,
    long timeCtrlFrequency,
    Log log
  ) {
    this(
      initialCapacity,
      DEFAULT_LOAD_FACTOR,
      timeoutMillis,
      timeCtrlFrequency,
      log
    );
  }

  /**
  * Construct a table with the default capacity (101), timeout period
  * and the load factor of 0.75.
  */
  public TimeoutHashtable(
    long timeoutMillis,
    long timeCtrlFrequency,
    Log log
  ) {
    this(
      DEFAULT_INITIAL_CAPACITY,
      timeoutMillis,
      timeCtrlFrequency,
      log
    );
  }

  /**
  * Construct a new table with the same mappings and default load factor (0.75)
  * and capacity that is enough to hold the mappings.
  */
  public TimeoutHashtable(Map t, long timeoutMillis, Log log) {
    // The capacity is twice the map size, but never less than 101.
    this(
      Math.max(2*t.size(), DEFAULT_INITIAL_CAPACITY),
      timeoutMillis,
      log
    );
    // Every copied key gets an expiry of the current time plus the time-out.
    putAll(t);
  }

  /**
  * Construct a table with the given initial capacity, timeout period
  * and a default load factor, which is 0.75.
  * @param initialCapacity the initial number of buckets
  */
  public TimeoutHashtable(int initialCapacity, long timeoutMillis, Log log) {
    this(
      initialCapacity,
      DEFAULT_LOAD_FACTOR,
      timeoutMillis,
      log
    );
  }

  /**
  * Construct a table with the default capacity (101), timeout period
  * and the load factor of 0.75.
  */
  public TimeoutHashtable(long timeoutMillis, Log log) {
    this(
      DEFAULT_INITIAL_CAPACITY,
      timeoutMillis,
      log
    );
  }

  /**
  * Construct a table with the default capacity (101), no time-out
  * and the load factor of 0.75.
  */
  public TimeoutHashtable(Log log) {
    // With -1 no checker thread is started, so entries are never removed by expiry.
    this(
      -1, // none timeout by default
      log
    );
  }


  private TimeoutHashtable() { }

  private TimeoutHashtable(int initialCapacity, float loadFactor) { }

  private TimeoutHashtable(int initialCapacity) { }

  private TimeoutHashtable(Map t) { }

  /**
  * checks for expired entries and removes them.
  */
  public void run() {
    // Each pass sleeps first, so the first sweep happens one interval after the thread starts.
    final String MSG = "Exception checking for expired entries: ";

    while (!stopRequested) {

      try {
        Thread.sleep(checkIntervalMillis);

        final int nElements = size();

        // maxSize is a high-water mark taken before the expired entries are dropped.
        if (nElements>maxSize)
          maxSize = nElements;

        final long now = (new Date()).getTime();
        final Enumeration keys = keys();

        final FastVector expiredElements = new FastVector();
        Object elem = null;

        while (keys.hasMoreElements()) {
          elem = keys.nextElement();
          // An expiry equal to the current time already counts as expired. The cast relies on
          // every table key having an expiration.
          if ( ((Long)expirations.get(elem)).longValue() <= now ) {
            expiredElements.addElement(elem);
            remove(elem);
          }
        } // while (keys.hasMoreElements())

        final int nCurElements = size();
        final int nOldElements = expiredElements.size();

        if(nOldElements>0 && log != null && log.getLevel()>=Log.DEBUG) {
          elem = expiredElements.elementAt(0);

          final StringBuffer sb = new StringBuffer(64).append("{ ").append(elem);
          for(int idx=1; idx<expiredElements.size(); idx++) {
            elem = expiredElements.elementAt(idx);
              sb.append(", ").append(elem);
          }
          sb.append(" }");

          log.writeTrace(
            Log.DEBUG,
            this, "run",
            new StringBuffer(128).append("Dropped ").append(nOldElements).append(" ancient elements:")
              .append(Log.LS).append("\tDropped elements: ").append(sb.toString())
              .append(Log.LS).append("\tCurrent hashtable size: ").append(nCurElements)
              .append(Log.LS).append("\tMaximum hashtable size: ").append(maxSize)
              .toString()
          );
        }
      } catch (Throwable e) {
        if (log != null)
          log.writeTrace(Log.ERROR, this, "run", new StringBuffer(MSG).append(Log.LS).append(JFactoryException.getStackTrace(e)).toString());

      } // try-catch

    } // while
    stopRequested = false;
  }

  /**
   * Stops (if running) and creates a new daemon thread to check for expired entries.
   * Due to serialization, the thread may be null, and must therefore be recreated.
   */
  public void createTimeoutCheckerDaemon() {
    this.removeTimeoutCheckerDaemon();

    // No sweeping thread exists when the time-out is 0 or negative.
    if (timeoutMillis>0) {
      checkerThread = new Thread(this);
      checkerThread.setDaemon(true);
      // The thread is a low-priority daemon so that it never keeps the JVM running.
      checkerThread.setPriority(Thread.MIN_PRIORITY);
      checkerThread.setName("TimeoutHashtable.TChD");
      // This clears the flag that removeTimeoutCheckerDaemon() set just above, so the new thread
      // enters its loop.
      stopRequested = false;
      checkerThread.start();
    }
  }

  /**
   * Sets the stopRequested flag, interrupts the checker thread and sets the checkerThread instance variable to null.
   */
  public void removeTimeoutCheckerDaemon() {
    final String MSG = "Exception removing daemon: ";
    stopRequested = true;
    if (checkerThread != null) {
      try {
        // The interrupt cuts short the sleep, so the thread sees stopRequested without waiting a
        // full interval.
        checkerThread.interrupt();
      } catch (Exception e) {
        if (log != null)
          log.writeTrace(Log.ERROR, this, "removeTimeoutCheckerDaemon", new StringBuffer(MSG).append(Log.LS).append(JFactoryException.getStackTrace(e)).toString());
      }
      checkerThread = null;
    }
  }

  public int size() {
    return table.size();
  }

  /**
  * Tests if this hashtable maps no keys to values.
  */
  public boolean isEmpty() {
    return table.isEmpty();
  }

  /**
  * Returns an enumeration of the keys in this hashtable.
  * Use the Enumeration methods on the returned object to fetch
  * the elements sequentially.
  */
  public Enumeration keys() {
    return table.keys();
  }

  /**
  * Returns an enumeration of the values in this hashtable.
  * Use the Enumeration methods on the returned object to fetch
  * the elements sequentially.
  */
  public Enumeration elements() {
    return table.elements();
  }

  /**
  * Tests if some key maps into the specified value in this hashtable. This operation is more expensive than the containsKey method. This is the same as the contains method.
  */
  public boolean contains(Object value) {
    return table.contains(value);
  }

  /**
  * Returns true if this hashtable maps one or more keys to this value.
  */
  public boolean containsValue(Object value) {
    return table.containsValue(value);
  }

  /**
  * Tests if the specified object is a key in this hashtable.
  */
  public boolean containsKey(Object key) {
    return table.containsKey(key);
  }

  /**
  * Returns the value to which the specified key is mapped in this hashtable.
  */
  public Object get(Object key) {
    return table.get(key);
  }

  public void touch(Object key) {
    // Example: a time-out of 5000 ms touched at time 1000 expires at 6000. Touching an existing
    // key pushes its expiry forward.
    expirations.put(key, new Long(System.currentTimeMillis()+timeoutMillis));
  }

  /**
  * Maps the specified key to the specified value in this hashtable. Neither the key nor the value can be null.
  */
  public Object put(Object key, Object value) {
    // The expiry is recorded before the value appears in table, so the sweep finds an expiration
    // for every key it enumerates.
    touch(key);
    return table.put(key, value);
  }

  /**
  * Removes the key (and its corresponding value) from this hashtable. 
  * Does nothing if the key is not present.
  */
  public Object remove(Object key) {
    expirations.remove(key);
    return table.remove(key);
  }

  /**
  * Copies all of the mappings from the specified map to this one.
  *
  * These mappings replace any mappings that this one had for any of the keys currently in the specified Map.
  */
  public void putAll(Map t) {
    // The keys are touched before they are copied, for the same ordering reason as in put.
    for (Iterator it = t.keySet().iterator(); it.hasNext(); )
      touch(it.next());
    table.putAll(t);
  }

  /**
  * Clears this hashtable so that it contains no keys.
  */
  public void clear() {
    // Both tables are emptied together to keep keys and expirations paired.
    table.clear();  //-- Hashtable.clear()
    expirations.clear();
  }

  // the entries are kept in the inner tables: nothing to rehash here
  public void rehash() { }

  /**
  * Creates a shallow copy of this hashtable. All the structure
  * of the hashtable itself is copied, but the keys and values
  * are not cloned.
  */
  public Object clone() {
    // The copy gets inner tables cloned from this one and its own checker thread, so it expires
    // its entries independently.
    try {
        TimeoutHashtable c = new TimeoutHashtable();
        c.table = (Hashtable)table.clone();
        c.expirations = (Hashtable)expirations.clone();
        c.maxSize = maxSize;
        c.timeoutMillis = timeoutMillis;
        c.checkIntervalMillis = checkIntervalMillis;
        c.log = log;
        c.createTimeoutCheckerDaemon();
        return c;
    } catch( Throwable e) {
      if (log != null)
          log.writeTrace(Log.ERROR, this, "clone", new StringBuffer("Exception cloning object: ").append(Log.LS).append(JFactoryException.getStackTrace(e)).toString());
      throw new InternalError();
    }
  }


  /**
  * Returns a string representation of this hashtable.
  */
  public String toString() {
    return table.toString();
  }

  /**
  * Returns a Set view of the keys in this hashtable. 
  */
  public Set keySet() {
    return table.keySet();
  }

  /**
  * Returns a Set view of the entries in this hashtable. 
  */
  public Set entrySet() {
    return table.entrySet();
  }

  /**
  * Returns a collection view of the values in this hashtable.
  */
  public Collection values() {
    return table.values();
  }

  /**
  * Compares this object with another object.
  *
  * Returns true iff the other object equals to the underlying hashtable.
  */
  public boolean equals(Object o) {
    // Any map that is equal to the entries compares as equal, including a plain Hashtable.
    if (o == this)
      return true;
    else if (o instanceof TimeoutHashtable)
      return table.equals(((TimeoutHashtable)o).table);
    else
      return table.equals(o);
  }

  /**
  * Returns the hashcode of the underlying hashtable.
  */
  public int hashCode() {
    return table.hashCode();
  }

  /**
   * Writes the object to the stream. The checker daemon thread is not written.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    checkerThread = null;
    out.defaultWriteObject();
  }

  /**
   * On read, a new daemon thread is created to check for expired objects.
   */
   private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException {
    // Expiry times are absolute, so entries whose time passed while the table was stored are
    // dropped on the first sweep.
    in.defaultReadObject();
    createTimeoutCheckerDaemon();
  }

}
