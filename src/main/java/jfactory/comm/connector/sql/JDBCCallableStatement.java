/*
 * Wraps a driver CallableStatement so that a stored-procedure call prepared through JDBCConnection
 * is forwarded to the driver object, while the wrapper itself is what the connection tracks.
 * Registering and reading OUT parameters by 1-based index passes straight through. The name-based
 * setters, getters and int-typed registrations above the JDBC 4.x marker throw SQLException
 * without touching the driver, and so does getURL(int). Every method below the marker delegates,
 * including the name-based ones. IN parameters and execution come from JDBCPreparedStatement, so a
 * caller sets inputs, registers outputs, executes and then reads outputs through this one object.
 */
package jfactory.comm.connector.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Every method is final, so subclasses cannot change which calls forward and which throw; the
 * IN-parameter setters and execute methods are inherited from the prepared-statement wrapper.
 */
public class JDBCCallableStatement extends JDBCPreparedStatement implements CallableStatement {

  /**
   * The same driver object that is handed to super, kept here typed as CallableStatement so the
   * OUT-parameter calls need no cast; it is set once in the constructor and not reassigned in this
   * class.
   */
  private CallableStatement _statement = null;

  /**
   * con is the owning wrapper connection and st the driver statement; both go to
   * JDBCPreparedStatement's constructor, which passes them to its own parent. st is not checked,
   * so a null here only shows up as a NullPointerException on the first forwarded call.
   */
  public JDBCCallableStatement(JDBCConnection con, CallableStatement st) {
    super(con, st);
    _statement = st;
  }

  /**
   * JDBC requires each OUT or INOUT parameter to be registered before execution; sqlType is a
   * java.sql.Types constant, and the driver decides which types it accepts.
   */
  public final void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
    _statement.registerOutParameter(parameterIndex, sqlType);
  }

  /**
   * scale is the number of digits to the right of the decimal point for NUMERIC or DECIMAL
   * outputs.
   */
  public final void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
    _statement.registerOutParameter(parameterIndex, sqlType, scale);
  }

  /**
   * Refers to the last OUT parameter read through any getter on this statement, so call it right
   * after that getter. Primitive getters return 0 or false for SQL NULL: getInt(1) returning 0
   * followed by wasNull() returning true means the value was NULL, not zero.
   */
  public final boolean wasNull() throws SQLException {
    return _statement.wasNull();
  }

  /**
   * The index getters read OUT parameters and are meaningful only after execution; the driver
   * converts the registered SQL type to the requested Java type.
   */
  public final String getString(int parameterIndex) throws SQLException {
    return _statement.getString(parameterIndex);
  }

  public final boolean getBoolean(int parameterIndex) throws SQLException {
    return _statement.getBoolean(parameterIndex);
  }

  public final byte getByte(int parameterIndex) throws SQLException {
    return _statement.getByte(parameterIndex);
  }

  public final short getShort(int parameterIndex) throws SQLException {
    return _statement.getShort(parameterIndex);
  }

  public final int getInt(int parameterIndex) throws SQLException {
    return _statement.getInt(parameterIndex);
  }

  public final long getLong(int parameterIndex) throws SQLException {
    return _statement.getLong(parameterIndex);
  }

  public final float getFloat(int parameterIndex) throws SQLException {
    return _statement.getFloat(parameterIndex);
  }

  public final double getDouble(int parameterIndex) throws SQLException {
    return _statement.getDouble(parameterIndex);
  }

  /**
   * The scale is passed through to the driver; the overload without scale further down leaves
   * precision to the driver.
   */
  public final BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
    return _statement.getBigDecimal(parameterIndex, scale);
  }

  public final byte[] getBytes(int parameterIndex) throws SQLException {
    return _statement.getBytes(parameterIndex);
  }

  public final Date getDate(int parameterIndex) throws SQLException {
    return _statement.getDate(parameterIndex);
  }

  public final Time getTime(int parameterIndex) throws SQLException {
    return _statement.getTime(parameterIndex);
  }

  public final Timestamp getTimestamp(int parameterIndex) throws SQLException {
    return _statement.getTimestamp(parameterIndex);
  }

  /**
   * Returns the driver's default Java mapping for the registered SQL type; the caller casts.
   */
  public final Object getObject(int parameterIndex) throws SQLException {
    return _statement.getObject(parameterIndex);
  }

  public final BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
    return _statement.getBigDecimal(parameterIndex);
  }

  /**
   * typeMap maps SQL user-defined type names to Java classes for this one call only; it is a raw
   * Map, as in the JDBC signature.
   */
  public final Object getObject(int parameterIndex, Map typeMap) throws SQLException {
    return _statement.getObject(parameterIndex, typeMap);
  }

  public final Ref getRef(int parameterIndex) throws SQLException {
    return _statement.getRef(parameterIndex);
  }

  public final Blob getBlob(int parameterIndex) throws SQLException {
    return _statement.getBlob(parameterIndex);
  }

  public final Clob getClob(int parameterIndex) throws SQLException {
    return _statement.getClob(parameterIndex);
  }

  public final Array getArray(int parameterIndex) throws SQLException {
    return _statement.getArray(parameterIndex);
  }

  public final Date getDate(int parameterIndex, Calendar cal) throws SQLException {
    return _statement.getDate(parameterIndex, cal);
  }

  public final Time getTime(int parameterIndex, Calendar cal) throws SQLException {
    return _statement.getTime(parameterIndex, cal);
  }

  public final Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
    return _statement.getTimestamp(parameterIndex, cal);
  }

  /**
   * typeName names a user-defined or REF type; this index form delegates, unlike the name-based
   * overload further down.
   */
  public final void registerOutParameter(int paramIndex, int sqlType, String typeName) throws SQLException {
    _statement.registerOutParameter(paramIndex, sqlType, typeName);
  }

  /**
   * Name-based registration with an int type always throws here without reaching the driver. The
   * index forms work, and so do the SQLType name-based overloads at the end.
   */
  public final void registerOutParameter(String parameterName, int sqlType) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  /**
   * Index-based, yet it throws like the named methods, so URL outputs cannot be read through this
   * wrapper.
   */
  public final URL getURL(int parameterIndex) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  /**
   * From here to getURL(String), each method that addresses a parameter by name throws the same
   * SQLException and leaves the driver statement untouched, so nothing is bound when it fails.
   */
  public final void setURL(String parameterName, URL val) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final void setNull(String parameterName, int sqlType) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final void setBoolean(String parameterName, boolean x) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final void setByte(String parameterName, byte x) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final void setShort(String parameterName, short x) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final void setInt(String parameterName, int x) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final void setLong(String parameterName, long x) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final void setFloat(String parameterName, float x) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final void setDouble(String parameterName, double x) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final void setString(String parameterName, String x) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final void setBytes(String parameterName, byte[] x) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final void setDate(String parameterName, Date x) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final void setTime(String parameterName, Time x) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final void setTimestamp(String parameterName, Timestamp x) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  /**
   * Overload choice matters: setAsciiStream("p", in, 10) binds to this int version and throws,
   * while setAsciiStream("p", in, 10L) picks the long version below, which reaches the driver.
   */
  public final void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }


  /**
   * As with the ASCII stream, only the long-length and no-length overloads below delegate.
   */
  public final void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  /**
   * setObject(name, x) throws, whereas setObject(name, x, SQLType) below delegates.
   */
  public final void setObject(String parameterName, Object x) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  /**
   * Throws for an int length; passing a long length or none selects a delegating overload.
   */
  public final void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  /**
   * Named getters throw even after a successful execute, so OUT values above the marker must be
   * read by index.
   */
  public final String getString(String parameterName) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final boolean getBoolean(String parameterName) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final byte getByte(String parameterName) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final short getShort(String parameterName) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final int getInt(String parameterName) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final long getLong(String parameterName) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final float getFloat(String parameterName) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final double getDouble(String parameterName) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final byte[] getBytes(String parameterName) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final Date getDate(String parameterName) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final Time getTime(String parameterName) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final Timestamp getTimestamp(String parameterName) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final Object getObject(String parameterName) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final BigDecimal getBigDecimal(String parameterName) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  /**
   * Raw Map parameter as in the JDBC signature; it throws like its neighbours.
   */
  public final Object getObject(String parameterName, Map map) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final Ref getRef(String parameterName) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final Blob getBlob(String parameterName) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final Clob getClob(String parameterName) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final Array getArray(String parameterName) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final Date getDate(String parameterName, Calendar Cal) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final Time getTime(String parameterName, Calendar Cal) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final Timestamp getTimestamp(String parameterName, Calendar Cal) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final URL getURL(String parameterName) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  // JDBC 4.x

  public final java.sql.RowId getRowId(int parameterIndex) throws SQLException {
    // From here on every method forwards to the driver, including name-based ones: getRowId("id")
    // reaches the driver while getString("id") above throws. Whether names are honoured is then up
    // to the driver.
    return _statement.getRowId(parameterIndex);
  }

  public final java.sql.RowId getRowId(String parameterName) throws SQLException {
    return _statement.getRowId(parameterName);
  }

  public final void setRowId(String parameterName, java.sql.RowId x) throws SQLException {
    _statement.setRowId(parameterName, x);
  }

  /**
   * setNString by name delegates while setString by name throws, so named string inputs must go
   * through this method.
   */
  public final void setNString(String parameterName, String value) throws SQLException {
    _statement.setNString(parameterName, value);
  }

  public final void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
    _statement.setNCharacterStream(parameterName, value, length);
  }

  public final void setNClob(String parameterName, java.sql.NClob value) throws SQLException {
    _statement.setNClob(parameterName, value);
  }

  public final void setClob(String parameterName, Reader reader, long length) throws SQLException {
    _statement.setClob(parameterName, reader, length);
  }

  public final void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
    _statement.setBlob(parameterName, inputStream, length);
  }

  public final void setNClob(String parameterName, Reader reader, long length) throws SQLException {
    _statement.setNClob(parameterName, reader, length);
  }

  /**
   * Index and name forms both delegate, as with RowId and SQLXML.
   */
  public final java.sql.NClob getNClob(int parameterIndex) throws SQLException {
    return _statement.getNClob(parameterIndex);
  }

  public final java.sql.NClob getNClob(String parameterName) throws SQLException {
    return _statement.getNClob(parameterName);
  }

  public final void setSQLXML(String parameterName, java.sql.SQLXML xmlObject) throws SQLException {
    _statement.setSQLXML(parameterName, xmlObject);
  }

  public final java.sql.SQLXML getSQLXML(int parameterIndex) throws SQLException {
    return _statement.getSQLXML(parameterIndex);
  }

  public final java.sql.SQLXML getSQLXML(String parameterName) throws SQLException {
    return _statement.getSQLXML(parameterName);
  }

  public final String getNString(int parameterIndex) throws SQLException {
    return _statement.getNString(parameterIndex);
  }

  public final String getNString(String parameterName) throws SQLException {
    return _statement.getNString(parameterName);
  }

  /**
   * The Reader comes straight from the driver and is not wrapped.
   */
  public final Reader getNCharacterStream(int parameterIndex) throws SQLException {
    return _statement.getNCharacterStream(parameterIndex);
  }

  public final Reader getNCharacterStream(String parameterName) throws SQLException {
    return _statement.getNCharacterStream(parameterName);
  }

  /**
   * Both character-stream getters delegate; there is no int-length getter variant that throws.
   */
  public final Reader getCharacterStream(int parameterIndex) throws SQLException {
    return _statement.getCharacterStream(parameterIndex);
  }

  public final Reader getCharacterStream(String parameterName) throws SQLException {
    return _statement.getCharacterStream(parameterName);
  }

  /**
   * setBlob and setClob by name with LOB objects delegate; the stream and Reader forms below do
   * too.
   */
  public final void setBlob(String parameterName, Blob x) throws SQLException {
    _statement.setBlob(parameterName, x);
  }

  public final void setClob(String parameterName, Clob x) throws SQLException {
    _statement.setClob(parameterName, x);
  }

  /**
   * The long-length counterpart of the throwing int-length overload above; a call with a long
   * argument lands here.
   */
  public final void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
    _statement.setAsciiStream(parameterName, x, length);
  }

  public final void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
    _statement.setBinaryStream(parameterName, x, length);
  }

  public final void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
    _statement.setCharacterStream(parameterName, reader, length);
  }

  public final void setAsciiStream(String parameterName, InputStream x) throws SQLException {
    _statement.setAsciiStream(parameterName, x);
  }

  public final void setBinaryStream(String parameterName, InputStream x) throws SQLException {
    _statement.setBinaryStream(parameterName, x);
  }

  public final void setCharacterStream(String parameterName, Reader reader) throws SQLException {
    _statement.setCharacterStream(parameterName, reader);
  }

  public final void setNCharacterStream(String parameterName, Reader value) throws SQLException {
    _statement.setNCharacterStream(parameterName, value);
  }

  public final void setClob(String parameterName, Reader reader) throws SQLException {
    _statement.setClob(parameterName, reader);
  }

  public final void setBlob(String parameterName, InputStream inputStream) throws SQLException {
    _statement.setBlob(parameterName, inputStream);
  }

  public final void setNClob(String parameterName, Reader reader) throws SQLException {
    _statement.setNClob(parameterName, reader);
  }

  /**
   * Class is raw, so the result is an Object the caller casts: getObject(1, Long.class) returns an
   * Object holding a Long.
   */
  public final Object getObject(int parameterIndex, Class type) throws SQLException {
    return _statement.getObject(parameterIndex, type);
  }

  public final Object getObject(String parameterName, Class type) throws SQLException {
    return _statement.getObject(parameterName, type);
  }

  /**
   * The SQLType forms of setObject by name delegate, unlike the int-type forms above.
   */
  public final void setObject(String parameterName, Object x, java.sql.SQLType targetSqlType, int scaleOrLength) throws SQLException {
    _statement.setObject(parameterName, x, targetSqlType, scaleOrLength);
  }

  public final void setObject(String parameterName, Object x, java.sql.SQLType targetSqlType) throws SQLException {
    _statement.setObject(parameterName, x, targetSqlType);
  }

  /**
   * The SQLType forms of registration delegate for both index and name:
   * registerOutParameter("total", JDBCType.INTEGER) reaches the driver, while
   * registerOutParameter("total", Types.INTEGER) throws.
   */
  public final void registerOutParameter(int parameterIndex, java.sql.SQLType sqlType) throws SQLException {
    _statement.registerOutParameter(parameterIndex, sqlType);
  }

  public final void registerOutParameter(int parameterIndex, java.sql.SQLType sqlType, int scale) throws SQLException {
    _statement.registerOutParameter(parameterIndex, sqlType, scale);
  }

  public final void registerOutParameter(int parameterIndex, java.sql.SQLType sqlType, String typeName) throws SQLException {
    _statement.registerOutParameter(parameterIndex, sqlType, typeName);
  }

  public final void registerOutParameter(String parameterName, java.sql.SQLType sqlType) throws SQLException {
    _statement.registerOutParameter(parameterName, sqlType);
  }

  public final void registerOutParameter(String parameterName, java.sql.SQLType sqlType, int scale) throws SQLException {
    _statement.registerOutParameter(parameterName, sqlType, scale);
  }

  public final void registerOutParameter(String parameterName, java.sql.SQLType sqlType, String typeName) throws SQLException {
    _statement.registerOutParameter(parameterName, sqlType, typeName);
  }
}
