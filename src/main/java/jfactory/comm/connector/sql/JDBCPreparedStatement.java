/*
 * Wraps a driver PreparedStatement created by JDBCConnection and forwards each parameter setter,
 * execute call and metadata call to it unchanged. setURL and getParameterMetaData are the
 * exceptions: they throw SQLException without reaching the driver. Results such as the ResultSet
 * from executeQuery come straight from the driver and are not wrapped. JDBCCallableStatement
 * extends this class, so its IN parameters and execution run through these methods.
 */
package jfactory.comm.connector.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Every method is final, so JDBCCallableStatement inherits these forwards unchanged.
 */
public class JDBCPreparedStatement extends JDBCStatement implements PreparedStatement {

  /**
   * The same driver object handed to super, kept typed as PreparedStatement so parameter calls
   * need no cast; it is set once in the constructor.
   */
  private PreparedStatement _statement = null;

  /**
   * Passes the owning connection and the driver statement to the parent constructor; st is not
   * checked for null here.
   */
  public JDBCPreparedStatement(JDBCConnection con, PreparedStatement st) {
    super(con, st);
    _statement = st;
  }

  /**
   * The driver's ResultSet is returned directly and is not added to the connection's tracked list.
   */
  public final ResultSet executeQuery() throws SQLException {
    return (_statement.executeQuery());
  }

  /**
   * Returns the driver's row count; JDBC gives 0 for statements that return nothing.
   */
  public final int executeUpdate() throws SQLException {
    return (_statement.executeUpdate());
  }

  /**
   * Parameter indexes are 1-based. A bound value stays until it is replaced or cleared, so reusing
   * the statement needs only the changed parameters set again.
   */
  public final void setNull(int parameterIndex, int sqlType) throws SQLException {
    _statement.setNull(parameterIndex, sqlType);
  }

  public final void setBoolean(int parameterIndex, boolean x) throws SQLException {
    _statement.setBoolean(parameterIndex, x);
  }

  public final void setByte(int parameterIndex, byte x) throws SQLException {
    _statement.setByte(parameterIndex, x);
  }

  public final void setShort(int parameterIndex, short x) throws SQLException {
    _statement.setShort(parameterIndex, x);
  }

  public final void setInt(int parameterIndex, int x) throws SQLException {
    _statement.setInt(parameterIndex, x);
  }

  public final void setLong(int parameterIndex, long x) throws SQLException {
    _statement.setLong(parameterIndex, x);
  }

  public final void setFloat(int parameterIndex, float x) throws SQLException {
    _statement.setFloat(parameterIndex, x);
  }

  public final void setDouble(int parameterIndex, double x) throws SQLException {
    _statement.setDouble(parameterIndex, x);
  }

  public final void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
    _statement.setBigDecimal(parameterIndex, x);
  }

  public final void setString(int parameterIndex, String x) throws SQLException {
    _statement.setString(parameterIndex, x);
  }

  public final void setBytes(int parameterIndex, byte[] x) throws SQLException {
    _statement.setBytes(parameterIndex, x);
  }

  public final void setDate(int parameterIndex, Date x) throws SQLException {
    _statement.setDate(parameterIndex, x);
  }

  public final void setTime(int parameterIndex, Time x) throws SQLException {
    _statement.setTime(parameterIndex, x);
  }

  public final void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
    _statement.setTimestamp(parameterIndex, x);
  }

  public final void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
    _statement.setAsciiStream(parameterIndex, x, length);
  }

  public final void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
    _statement.setUnicodeStream(parameterIndex, x, length);
  }

  public final void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
    _statement.setBinaryStream(parameterIndex, x, length);
  }

  /**
   * Drops every bound value on the driver statement, so the next execute needs all parameters set
   * again.
   */
  public final void clearParameters() throws SQLException {
    _statement.clearParameters();
  }

  public final void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
    _statement.setObject(parameterIndex, x, targetSqlType, scale);
  }

  public final void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
    _statement.setObject(parameterIndex, x, targetSqlType);
  }

  public final void setObject(int parameterIndex, Object x) throws SQLException {
    _statement.setObject(parameterIndex, x);
  }

  /**
   * Returns true when the first result is a ResultSet, and false for an update count or no result.
   */
  public final boolean execute() throws SQLException {
    return (_statement.execute());
  }

  /**
   * The values bound so far become one batch entry; the setters can then bind the next row.
   */
  public final void addBatch() throws SQLException {
    _statement.addBatch();
  }

  public final void setCharacterStream(int parameterIndex, Reader x, int length) throws SQLException {
    _statement.setCharacterStream(parameterIndex, x, length);
  }

  public final void setRef(int i, Ref x) throws SQLException {
    _statement.setRef(i, x);
  }

  public final void setBlob(int i, Blob x) throws SQLException {
    _statement.setBlob(i, x);
  }

  public final void setClob(int i, Clob x) throws SQLException {
    _statement.setClob(i, x);
  }

  public final void setArray(int i, Array x) throws SQLException {
    _statement.setArray(i, x);
  }

  /**
   * Describes the columns of the ResultSet this statement returns; JDBC lets the driver return
   * null when it cannot tell.
   */
  public final ResultSetMetaData getMetaData() throws SQLException {
    return (_statement.getMetaData());
  }

  /**
   * cal supplies the time zone the driver uses to build the stored value.
   */
  public final void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
    _statement.setDate(parameterIndex, x, cal);
  }

  public final void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
    _statement.setTime(parameterIndex, x, cal);
  }

  public final void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
    _statement.setTimestamp(parameterIndex, x, cal);
  }

  public final void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
    _statement.setNull(parameterIndex, sqlType, typeName);
  }

  /**
   * Throws without calling the driver, so URL values cannot be bound through this wrapper.
   */
  public final void setURL(int i, URL x) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final java.sql.ParameterMetaData getParameterMetaData() throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  // JDBC 4.x

  public final void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException {
    // Everything below forwards to the driver; support for each call depends on the driver.
    _statement.setRowId(parameterIndex, x);
  }

  public final void setNString(int parameterIndex, String value) throws SQLException {
    _statement.setNString(parameterIndex, value);
  }

  public final void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
    _statement.setNCharacterStream(parameterIndex, value, length);
  }

  public final void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException {
    _statement.setNClob(parameterIndex, value);
  }

  public final void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
    _statement.setClob(parameterIndex, reader, length);
  }

  public final void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
    _statement.setBlob(parameterIndex, inputStream, length);
  }

  public final void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
    _statement.setNClob(parameterIndex, reader, length);
  }

  public final void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws SQLException {
    _statement.setSQLXML(parameterIndex, xmlObject);
  }

  /**
   * setAsciiStream(1, in, 10) selects the int form above and setAsciiStream(1, in, 10L) selects
   * this one; both reach the driver by index.
   */
  public final void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
    _statement.setAsciiStream(parameterIndex, x, length);
  }

  public final void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
    _statement.setBinaryStream(parameterIndex, x, length);
  }

  public final void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
    _statement.setCharacterStream(parameterIndex, reader, length);
  }

  public final void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
    _statement.setAsciiStream(parameterIndex, x);
  }

  public final void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
    _statement.setBinaryStream(parameterIndex, x);
  }

  public final void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
    _statement.setCharacterStream(parameterIndex, reader);
  }

  public final void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
    _statement.setNCharacterStream(parameterIndex, value);
  }

  public final void setClob(int parameterIndex, Reader reader) throws SQLException {
    _statement.setClob(parameterIndex, reader);
  }

  public final void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
    _statement.setBlob(parameterIndex, inputStream);
  }

  public final void setNClob(int parameterIndex, Reader reader) throws SQLException {
    _statement.setNClob(parameterIndex, reader);
  }

  public final void setObject(int parameterIndex, Object x, java.sql.SQLType targetSqlType, int scaleOrLength) throws SQLException {
    _statement.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
  }

  public final void setObject(int parameterIndex, Object x, java.sql.SQLType targetSqlType) throws SQLException {
    _statement.setObject(parameterIndex, x, targetSqlType);
  }

  /**
   * Returns the row count as a long, for counts beyond Integer.MAX_VALUE.
   */
  public final long executeLargeUpdate() throws SQLException {
    return (_statement.executeLargeUpdate());
  }

}
