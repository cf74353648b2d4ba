package jfactory.comm.connector;

import java.sql.SQLException;

/**
 * Conexi&oacute;n de un conector de jfactory (la implementa, para JDBC,
 * {@link jfactory.comm.connector.sql.JDBCConnection}). Es lo que guarda un
 * {@link PooledConnection} del pool {@link DataSource}.
 */
public interface Connection {

  /** Ejecuta una llamada propia del conector y devuelve su respuesta. */
  public String execute(String call) throws SQLException;

  /** Ejecuta la llamada de nombre dado con sus par&aacute;metros. */
  public String execute(String name, String params) throws SQLException;

  public void commit() throws SQLException;

  public void rollback() throws SQLException;

  /** Cierre l&oacute;gico: libera lo que se ha abierto con la conexi&oacute;n, que sigue abierta. */
  public void close() throws SQLException;

  /** Cierre f&iacute;sico de la conexi&oacute;n. */
  public void phisicalClose() throws SQLException;

  public boolean isClosed() throws SQLException;
}
