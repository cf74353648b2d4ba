package jfactory.comm.connector;

import java.sql.SQLException;

/**
 * Excepci&oacute;n de los conectores de jfactory; es una SQLException para poder
 * lanzarse donde &eacute;sta se declara.
 */
public class ConnectorException extends SQLException {

  public ConnectorException(String mensaje) {
    super(mensaje);
  }
}
