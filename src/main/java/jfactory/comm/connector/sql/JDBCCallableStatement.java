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

public class JDBCCallableStatement extends JDBCPreparedStatement implements CallableStatement {

  private CallableStatement _statement = null;

  public JDBCCallableStatement(JDBCConnection con, CallableStatement st) {
    super(con, st);
    _statement = st;
  }

  public final void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
    _statement.registerOutParameter(parameterIndex, sqlType);
  }

  public final void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
    _statement.registerOutParameter(parameterIndex, sqlType, scale);
  }

  public final boolean wasNull() throws SQLException {
    return _statement.wasNull();
  }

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

  public final Object getObject(int parameterIndex) throws SQLException {
    return _statement.getObject(parameterIndex);
  }

  public final BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
    return _statement.getBigDecimal(parameterIndex);
  }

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

  public final void registerOutParameter(int paramIndex, int sqlType, String typeName) throws SQLException {
    _statement.registerOutParameter(paramIndex, sqlType, typeName);
  }

  public final void registerOutParameter(String parameterName, int sqlType) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final URL getURL(int parameterIndex) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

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

  public final void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }


  public final void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

  public final void setObject(String parameterName, Object x) throws SQLException {
    throw new SQLException("Not implemented in JDBC 2.0");
  }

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
}
