package jfactory.exchange;

/**
 * Esta clase crea una excepcion que genera un mensaje de error cuando se devuelve un valor nulo.
*/

public class NullReturnedException extends DataSetException {
  public NullReturnedException() {
  }

  /**
   * The message is fixed and does not say which value was null.
   */
  public String  getMessage() {
    String mensaje="Null value returned";
    return mensaje;
  }
}
