package jfactory.comm.connector;

/**
 * Conexi&oacute;n guardada en el pool de un {@link DataSource}, con sus datos de uso.
 */
public class PooledConnection {

  private Connection connection = null;

  // Veces que el pool la ha entregado
  int usages = 0;

  // Instante en que se devolvi&oacute; al pool por &uacute;ltima vez
  long lastUse = System.currentTimeMillis();

  public PooledConnection(Connection connection) {
    this.connection = connection;
  }

  public Connection getConnection() {
    return (connection);
  }
}
