package jfactory.comm.connector.sql;

import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Map;

import jfactory.comm.connector.Connection;
import jfactory.comm.connector.ConnectorException;
import jfactory.util.fast.FastVector;

/**
 * Implements both the framework Connection type and java.sql.Connection, so the same object can be
 * handed to framework code and to plain JDBC code.
 */
public  class JDBCConnection implements Connection, java.sql.Connection {
  
  /**
   * The driver connection that every call is forwarded to; it is public and not final, so outside
   * code can read or replace it.
   */
  public java.sql.Connection physicalConnection = null;
  
  /**
   * Statement wrappers from the create and prepare methods, in creation order; freeResources
   * closes and empties it. Objects from getPhisicalConnection or the JDBC 4 create methods are
   * never added.
   */
  public FastVector statements = new FastVector();
  
  /**
   * Each setup step has its own try, so a driver that rejects one setting still receives the next.
   * Only the SQLException from the isolation chain escapes; a null connection fails with a
   * NullPointerException that these catches do not handle.
   */
  public JDBCConnection(java.sql.Connection connection) throws Exception {
    physicalConnection = connection;
    try {
      physicalConnection.setAutoCommit(false);
      // Commits right after the change so no transaction is left open before the next setting is
      // altered.
      physicalConnection.commit();
    } catch (SQLException e) {
    }
    ;
    try {
      physicalConnection.setReadOnly(false);
      physicalConnection.commit();
    } catch (SQLException e) {
    }
    ;
    // Isolation levels are tried in the order READ_COMMITTED, SERIALIZABLE, REPEATABLE_READ,
    // READ_UNCOMMITTED, and the first one accepted wins. A driver that rejects READ_COMMITTED but
    // accepts SERIALIZABLE ends at SERIALIZABLE, and the last two are never tried.
    try {
      physicalConnection.setTransactionIsolation(java.sql.Connection.TRANSACTION_READ_COMMITTED);
    } catch (SQLException exceptionReadCommited) {
      try {
        physicalConnection.setTransactionIsolation(java.sql.Connection.TRANSACTION_SERIALIZABLE);
      } catch (SQLException exceptionSerializable) {
        try {
          physicalConnection.setTransactionIsolation(java.sql.Connection.TRANSACTION_REPEATABLE_READ);
        } catch (SQLException exceptionRepeatableRead) {
          try {
            physicalConnection.setTransactionIsolation(java.sql.Connection.TRANSACTION_READ_UNCOMMITTED);
          } catch (SQLException exceptionReadUncommited) {
            // Reached only when all four levels are rejected; the Spanish message says the
            // database does not support transactions, and it carries no driver exception as its
            // cause.
            throw (new SQLException("Excepci\u00f3n al iniciar la transacci\u00f3n: el RDBMS no soporta transacciones"));
          }
        }
      }
      // This commit runs only when READ_COMMITTED was rejected and a fallback was accepted; when
      // READ_COMMITTED succeeds, no commit follows it.
      try {
        physicalConnection.commit();
      } catch (SQLException e) {
      }
      ;
    }
  }
  
  /**
   * Returns the raw driver connection; statements created on it directly are not tracked, so
   * close() never closes them.
   */
  public final java.sql.Connection getPhisicalConnection() {
    return (physicalConnection);
  }
  
  public final void commit() throws SQLException {
    physicalConnection.commit();
  }
  
  public final void rollback() throws SQLException {
    physicalConnection.rollback();
  }
  
  /**
   * Closes only the tracked statements, so isClosed() can still return false afterwards.
   */
  public final void close() throws SQLException {
    freeResources();
    return;
  }
  
  /**
   * Statements are released before the driver connection is closed; freeResources catches its own
   * failures, so a failure here can come only from the driver close.
   */
  public final void phisicalClose() throws SQLException {
    close();
    physicalConnection.close();
    return;
  }
  
  /**
   * Reports the driver connection's state, not whether close() has run.
   */
  public final boolean isClosed() throws SQLException {
    return (physicalConnection.isClosed());
  }
  
  /**
   * Always throws ConnectorException, whatever the call string.
   */
  public final String execute(String call) throws SQLException {
    throw new ConnectorException("Not Implemented");
  }
  
  /**
   * Ignores name and passes params to execute(String), so it throws the same way.
   */
  public final String execute(String name, String params) throws SQLException {
    return (execute(params));
  }
  
  /**
   * The driver statement is wrapped, then registered; if the driver throws, nothing is added. Each
   * call adds one entry, so the list grows until freeResources runs.
   */
  public final Statement createStatement() throws SQLException {
    JDBCStatement stat = new JDBCStatement(this, physicalConnection.createStatement());
    statements.addElement(stat);
    return (stat);
  }
  
  public final PreparedStatement prepareStatement(String sql) throws SQLException {
    JDBCPreparedStatement stat = new JDBCPreparedStatement(this, physicalConnection.prepareStatement(sql));
    statements.addElement(stat);
    return (stat);
  }
  
  public final CallableStatement prepareCall(String sql) throws SQLException {
    JDBCCallableStatement stat = new JDBCCallableStatement(this, physicalConnection.prepareCall(sql));
    statements.addElement(stat);
    return (stat);
  }
  
  public final String nativeSQL(String sql) throws SQLException {
    return (physicalConnection.nativeSQL(sql));
  }
  
  public final void setAutoCommit(boolean parm) throws SQLException {
    physicalConnection.setAutoCommit(parm);
    return;
  }
  
  public final boolean getAutoCommit() throws SQLException {
    return (physicalConnection.getAutoCommit());
  }
  
  public final DatabaseMetaData getMetaData() throws SQLException {
    return (physicalConnection.getMetaData());
  }
  
  public final void setReadOnly(boolean parm) throws SQLException {
    physicalConnection.setReadOnly(parm);
    return;
  }
  
  public final boolean isReadOnly() throws SQLException {
    return (physicalConnection.isReadOnly());
  }
  
  public final void setCatalog(String parm) throws SQLException {
    physicalConnection.setCatalog(parm);
    return;
  }
  
  public final String getCatalog() throws SQLException {
    return (physicalConnection.getCatalog());
  }
  
  public final void setTransactionIsolation(int parm) throws SQLException {
    physicalConnection.setTransactionIsolation(parm);
    return;
  }
  
  public final int getTransactionIsolation() throws SQLException {
    return (physicalConnection.getTransactionIsolation());
  }
  
  public final SQLWarning getWarnings() throws SQLException {
    return (physicalConnection.getWarnings());
  }
  
  public final void clearWarnings() throws SQLException {
    physicalConnection.clearWarnings();
    return;
  }
  
  /**
   * The size is read once, and every entry is closed by index. A failing close is printed and the
   * loop goes on, so with three statements where the second throws, the first and third are still
   * closed. The list is emptied only after all attempts, and an empty list returns at once.
   */
  public final void freeResources() {
    int i;
    int nel;
    Statement st;
    
    nel = statements.size();
    if (nel <= 0)
      return;
    
    for (i = 0; i < nel; i++) {
      st = (Statement) statements.elementAt(i);
      try {
        st.close();
      } catch (Exception exc) {
        exc.printStackTrace();
      }
    }
    statements.removeAllElements();
    return;
  }
  
  /**
   * Stops tracking st without closing it.
   */
  public final void removeStatement(Statement st) {
    statements.removeElement(st);
  }
  
  /**
   * Scroll type and concurrency go to the driver, and the wrapper is registered like the simple
   * form; JDBCConnection11 overrides these three to throw.
   */
  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
    JDBCStatement stat = new JDBCStatement(this, physicalConnection.createStatement(resultSetType, resultSetConcurrency));
    statements.addElement(stat);
    return (stat);
  }
  
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    JDBCPreparedStatement stat = new JDBCPreparedStatement(this, physicalConnection.prepareStatement(sql, resultSetType, resultSetConcurrency));
    statements.addElement(stat);
    return (stat);
  }
  
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    JDBCCallableStatement stat = new JDBCCallableStatement(this, physicalConnection.prepareCall(sql, resultSetType, resultSetConcurrency));
    statements.addElement(stat);
    return (stat);
  }
  
  public Map getTypeMap() throws SQLException {
    return (physicalConnection.getTypeMap());
  }
  
  public void setTypeMap(java.util.Map parm) throws SQLException {
    physicalConnection.setTypeMap(parm);
  }
  
    /**
     * This method and those below it up to the JDBC 4.x marker throw without calling the driver.
     */
    public void setHoldability(int holdability) throws SQLException {
        throw new SQLException("Not implemented in JDBC 2.0");
    }

    public int getHoldability() throws SQLException {
        throw new SQLException("Not implemented in JDBC 2.0");
    }

    public java.sql.Savepoint setSavepoint() throws SQLException {
        throw new SQLException("Not implemented in JDBC 2.0");
    }

    public java.sql.Savepoint setSavepoint(String name) throws SQLException {
        throw new SQLException("Not implemented in JDBC 2.0");
    }

    public void rollback(java.sql.Savepoint savepoint) throws SQLException {
        throw new SQLException("Not implemented in JDBC 2.0");
    }

    public void releaseSavepoint(java.sql.Savepoint savepoint) throws SQLException {
        throw new SQLException("Not implemented in JDBC 2.0");
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        throw new SQLException("Not implemented in JDBC 2.0");
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType,
            int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        throw new SQLException("Not implemented in JDBC 2.0");
    }

    public CallableStatement prepareCall(String sql, int resultSetType,
            int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        throw new SQLException("Not implemented in JDBC 2.0");
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        throw new SQLException("Not implemented in JDBC 2.0");
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        throw new SQLException("Not implemented in JDBC 2.0");
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        throw new SQLException("Not implemented in JDBC 2.0");
    }

    // JDBC 4.x

    public java.sql.Clob createClob() throws SQLException {
        // The JDBC 4 objects are returned straight from the driver and are not tracked.
        return physicalConnection.createClob();
    }

    public java.sql.Blob createBlob() throws SQLException {
        return physicalConnection.createBlob();
    }

    public java.sql.NClob createNClob() throws SQLException {
        return physicalConnection.createNClob();
    }

    public java.sql.SQLXML createSQLXML() throws SQLException {
        return physicalConnection.createSQLXML();
    }

    public boolean isValid(int timeout) throws SQLException {
        return physicalConnection.isValid(timeout);
    }

    public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException {
        physicalConnection.setClientInfo(name, value);
    }

    public void setClientInfo(java.util.Properties properties) throws java.sql.SQLClientInfoException {
        physicalConnection.setClientInfo(properties);
    }

    public String getClientInfo(String name) throws SQLException {
        return physicalConnection.getClientInfo(name);
    }

    public java.util.Properties getClientInfo() throws SQLException {
        return physicalConnection.getClientInfo();
    }

    public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        return physicalConnection.createArrayOf(typeName, elements);
    }

    public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        return physicalConnection.createStruct(typeName, attributes);
    }

    public void setSchema(String schema) throws SQLException {
        physicalConnection.setSchema(schema);
    }

    public String getSchema() throws SQLException {
        return physicalConnection.getSchema();
    }

    public void abort(java.util.concurrent.Executor executor) throws SQLException {
        physicalConnection.abort(executor);
    }

    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
        physicalConnection.setNetworkTimeout(executor, milliseconds);
    }

    public int getNetworkTimeout() throws SQLException {
        return physicalConnection.getNetworkTimeout();
    }

    /**
     * Answers for the driver connection, not this wrapper; isWrapperFor likewise asks only the
     * driver.
     */
    public Object unwrap(Class iface) throws SQLException {
        return physicalConnection.unwrap(iface);
    }

    public boolean isWrapperFor(Class iface) throws SQLException {
        return physicalConnection.isWrapperFor(iface);
    }

}
