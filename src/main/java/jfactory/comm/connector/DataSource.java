package jfactory.comm.connector;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

import jfactory.comm.connector.sql.JDBCConnection;
import jfactory.util.DummieLog;
import jfactory.util.Log;
import jfactory.util.Propiedades;
import jfactory.util.Text;
import jfactory.util.fast.FastVector;

/**
 * Pool de conexiones JDBC con nombre, el que crea {@link jfactory.tx.Transaction}.
 *
 * <p>Propiedades (prefijo <code>jfactory.comm.connector.DataSource.</code>): <code>driver, url, user,
 * password</code> de la base de datos; <code>maxPoolSize</code> (n&uacute;mero m&aacute;ximo de conexiones,
 * libres u ocupadas); <code>waitTimeout</code> (segundos que espera quien pide una conexi&oacute;n con el
 * pool lleno; 0 sin l&iacute;mite); <code>poolTimeout</code> (segundos tras los que se cierra una conexi&oacute;n
 * libre sin uso; 0 nunca); <code>maxConnectionUsages</code> (usos tras los que se retira una conexi&oacute;n;
 * 0 o negativo sin l&iacute;mite) y <code>usageTimeout</code>. El log es el de la propiedad
 * <code>jfactory.util.Log.objetoLog</code>.</p>
 *
 * <p>El pool se registra en {@link ConnectionPool#INSTANCES} hasta {@link #freeResources()}.</p>
 */
public class DataSource {

  private static final String KEY = "jfactory.comm.connector.DataSource.";

  private static int loginTimeout = 0;

  private String name = null;
  private String driver = null;
  private String url = null;
  private String user = null;
  private String password = null;
  private int maxPoolSize = 10;
  private long poolTimeout = 7200;
  private long waitTimeout = 120;
  private int usageTimeout = 0;
  private int maxConnectionUsages = 0;
  private Log log = null;

  private FastVector idle = new FastVector();
  private FastVector busy = new FastVector();
  private boolean closed = false;
  private Timer reaper = null;

  // Estadisticas
  private long requests = 0;
  private long opened = 0;
  private long retired = 0;
  private long timeouts = 0;

  public DataSource(String name, Propiedades properties) throws Exception {
    this.name = name;
    driver = properties.getString(KEY + "driver");
    url = properties.getString(KEY + "url");
    user = properties.getString(KEY + "user");
    password = properties.getString(KEY + "password");
    maxPoolSize = properties.getInt(KEY + "maxPoolSize", maxPoolSize);
    poolTimeout = properties.getLong(KEY + "poolTimeout", poolTimeout);
    waitTimeout = properties.getLong(KEY + "waitTimeout", waitTimeout);
    usageTimeout = properties.getInt(KEY + "usageTimeout", usageTimeout);
    maxConnectionUsages = properties.getInt(KEY + "maxConnectionUsages", maxConnectionUsages);
    log = (Log) properties.get("jfactory.util.Log.objetoLog");
    if (log == null)
      log = new DummieLog();

    if (driver != null)
      Class.forName(driver);

    // Cierre de las conexiones libres que pasan poolTimeout sin usarse
    if (poolTimeout > 0) {
      // The idle check runs every poolTimeout seconds, but at least once a minute: 7200 s gives a
      // 60000 ms period, 1 s gives 1000 ms.
      long period = Math.min(poolTimeout * 1000, 60000);
      // Daemon timer, so a pool that is never freed does not keep the JVM running.
      reaper = new Timer("DataSource " + name, true);
      reaper.schedule(new TimerTask() {
        public void run() {
          closeIdleConnections();
        }
      }, period, period);
    }

    // Static and shared: the last pool created decides where ConnectionPool.dumpAllInstancesInfo
    // writes.
    ConnectionPool.defaultLog = log;
    ConnectionPool.INSTANCES.addElement(this);
    log.writeTrace(Log.DEBUG, this, "DataSource", toStringBuffer());
  }

  /**
   * Applies to every pool, and is passed to DriverManager before each new connection only when it
   * is positive.
   */
  public static void setLoginTimeout(int seconds) {
    loginTimeout = seconds;
  }

  /**
   * Entrega una conexi&oacute;n libre del pool, o una nueva si hay menos de maxPoolSize;
   * si no, espera hasta waitTimeout a que se devuelva una.
   */
  public synchronized PooledConnection getConnection() throws SQLException {
    // Counted even when the request later times out or the pool is closed.
    requests++;
    // With the default of 120 s the deadline is now + 120000 ms; a waitTimeout of 0 makes wait(0),
    // which waits until notified.
    long limit = System.currentTimeMillis() + waitTimeout * 1000;
    // New connections are opened only while busy is below maxPoolSize and none is idle, so idle
    // plus busy never exceeds maxPoolSize.
    while (!closed && idle.isEmpty() && busy.size() >= maxPoolSize) {
      long wait = limit - System.currentTimeMillis();
      if (waitTimeout > 0 && wait <= 0) {
        timeouts++;
        throw new ConnectorException("DataSource " + name + ": no connection available after " + waitTimeout + " s.");
      }
      try {
        wait(waitTimeout > 0 ? wait : 0);
      } catch (InterruptedException e) {
        throw new ConnectorException("DataSource " + name + ": interrupted waiting for a connection");
      }
    }
    if (closed)
      throw new ConnectorException("DataSource " + name + " is closed");

    PooledConnection pooledConnection;
    // The most recently returned connection is reused first, so rarely used ones stay idle long
    // enough for the reaper to close them.
    if (!idle.isEmpty()) {
      pooledConnection = (PooledConnection) idle.lastElement();
      idle.removeElementAt(idle.size() - 1);
    } else {
      // The connection is opened while the pool lock is held, so other callers wait for it.
      pooledConnection = new PooledConnection(openConnection());
    }
    pooledConnection.usages++;
    busy.addElement(pooledConnection);
    return (pooledConnection);
  }

  /**
   * Devuelve al pool una conexi&oacute;n entregada por getConnection, tras cerrar sus statements;
   * la retira si ha llegado a maxConnectionUsages o el pool est&aacute; cerrado.
   */
  public void returnConnection(PooledConnection pooledConnection) throws SQLException {
    // Closes the connection's statements, not the physical connection. This happens even when the
    // connection turns out not to be busy.
    pooledConnection.getConnection().close();
    boolean retire;
    synchronized (this) {
      // A second return, or a return after removeConnection, finds nothing in busy and is ignored.
      if (!busy.removeElement(pooledConnection))
        return;
      // After freeResources every busy connection is retired when it comes back. With
      // maxConnectionUsages 2, the second return closes it.
      retire = closed || (maxConnectionUsages > 0 && pooledConnection.usages >= maxConnectionUsages);
      if (!retire) {
        pooledConnection.lastUse = System.currentTimeMillis();
        idle.addElement(pooledConnection);
      }
      // Wakes the callers blocked in getConnection, since busy has shrunk.
      notifyAll();
    }
    // The physical close runs outside the lock so a slow close does not block other callers.
    if (retire)
      closeConnection(pooledConnection);
  }

  /** Saca del pool una conexi&oacute;n entregada por getConnection y la cierra. */
  public void removeConnection(PooledConnection pooledConnection) throws SQLException {
    synchronized (this) {
      busy.removeElement(pooledConnection);
      idle.removeElement(pooledConnection);
      notifyAll();
    }
    closeConnection(pooledConnection);
  }

  /**
   * Cierra el pool: cierra las conexiones libres (las ocupadas, cuando se devuelvan)
   * y lo quita de {@link ConnectionPool#INSTANCES}.
   */
  public void freeResources() {
    Object[] conexiones;
    synchronized (this) {
      closed = true;
      // The idle connections are copied out under the lock and closed afterwards without it. Busy
      // ones are left to returnConnection.
      conexiones = new Object[idle.size()];
      idle.copyInto(conexiones);
      idle.removeAllElements();
      notifyAll();
    }
    if (reaper != null)
      reaper.cancel();
    ConnectionPool.INSTANCES.removeElement(this);
    for (int i = 0; i < conexiones.length; i++)
      closeConnection((PooledConnection) conexiones[i]);
  }

  private Connection openConnection() throws SQLException {
    if (loginTimeout > 0)
      DriverManager.setLoginTimeout(loginTimeout);
    // Counted as opened before wrapping; if wrapping fails, the raw connection is closed and
    // counted nowhere else.
    java.sql.Connection connection = DriverManager.getConnection(url, user, password);
    opened++;
    try {
      return (new JDBCConnection(connection));
    } catch (Exception e) {
      connection.close();
      throw new ConnectorException(e.getMessage());
    }
  }

  private void closeConnection(PooledConnection pooledConnection) {
    synchronized (this) {
      // Counted before the close is attempted, so a close that fails still counts as closed.
      retired++;
    }
    try {
      pooledConnection.getConnection().phisicalClose();
    } catch (SQLException e) {
      // Close errors are only traced and never reach the caller.
      log.writeTrace(Log.TRACE, this, "closeConnection", e);
    }
  }

  private void closeIdleConnections() {
    FastVector expired = new FastVector();
    synchronized (this) {
      // A connection expires when idle for poolTimeout seconds or more: with 7200 s, one last used
      // at or before now - 7200000 ms.
      long limit = System.currentTimeMillis() - poolTimeout * 1000;
      // Walks backwards so removeElementAt does not shift entries not yet visited.
      for (int i = idle.size() - 1; i >= 0; i--) {
        PooledConnection pooledConnection = (PooledConnection) idle.elementAt(i);
        if (pooledConnection.lastUse <= limit) {
          idle.removeElementAt(i);
          expired.addElement(pooledConnection);
        }
      }
    }
    for (int i = 0; i < expired.size(); i++)
      closeConnection((PooledConnection) expired.elementAt(i));
  }

  public String toString() {
    return (toStringBuffer().toString());
  }

  public synchronized StringBuffer toStringBuffer() {
    return new StringBuffer(512)
      .append(Log.LS).append("\tDataSource name: ").append(name).append("; object: ").append(super.toString()).append(closed ? " (closed)" : "").append(Log.LS)
      .append("\t\t").append(Text.changeSize("Driver: ", 40)).append(driver).append(Log.LS)
      .append("\t\t").append(Text.changeSize("URL: ", 40)).append(url).append(Log.LS)
      .append("\t\t").append(Text.changeSize("User: ", 40)).append(user).append(Log.LS)
      .append("\t\t").append(Text.changeSize("Maximum pool size: ", 40)).append(maxPoolSize).append(Log.LS)
      .append("\t\t").append(Text.changeSize("Current number of busy connections: ", 40)).append(busy.size()).append(Log.LS)
      .append("\t\t").append(Text.changeSize("Current number of idle connections: ", 40)).append(idle.size()).append(Log.LS)
      .append("\t\t").append(Text.changeSize("Total number of requests: ", 40)).append(requests).append(Log.LS)
      .append("\t\t").append(Text.changeSize("Connections opened / closed: ", 40)).append(opened).append(" / ").append(retired).append(Log.LS)
      .append("\t\t").append(Text.changeSize("Requests timed out: ", 40)).append(timeouts).append(Log.LS)
      .append("\t\t").append(Text.changeSize("Wait timeout: ", 40)).append(waitTimeout).append(" s.").append(Log.LS)
      .append("\t\t").append(Text.changeSize("Idle connection timeout: ", 40)).append(poolTimeout).append(" s.").append(Log.LS)
      .append("\t\t").append(Text.changeSize("Usage timeout: ", 40)).append(usageTimeout).append(" s.").append(Log.LS)
      .append("\t\t").append(Text.changeSize("Maximum usages of a connection: ", 40)).append(maxConnectionUsages).append(Log.LS);
  }
}
