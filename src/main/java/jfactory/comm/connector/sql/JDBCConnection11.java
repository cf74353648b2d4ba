/*
 * A JDBCConnection variant with the same setup and statement tracking, but the scroll and
 * concurrency create methods and the type-map accessors throw SQLException instead of reaching the
 * driver.
 */
package jfactory.comm.connector.sql;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

public final class JDBCConnection11 extends JDBCConnection {
  
  public JDBCConnection11(Connection connection) throws Exception {
    super(connection);
  }
  
  /**
   * Replaces the parent's forwarding version, so no driver statement is created and nothing is
   * added to the tracked list.
   */
  public final Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
    throw new SQLException("Not implemented in JDBC 1.1");
  }
  
  public final java.sql.PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws java.sql.SQLException {
    throw new SQLException("Not implemented in JDBC 1.1");
  }
  
  public final CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    throw new SQLException("Not implemented in JDBC 1.1");
  }
  
  public final Map getTypeMap() throws SQLException {
    throw new SQLException("Not implemented in JDBC 1.1");
  }
  
  public final void setTypeMap(Map map) throws SQLException {
    throw new SQLException("Not implemented in JDBC 1.1");
  }
}
