package jfactory.exchange;

/**
 * Esta clase permite crear una nueva excepci&oacute;n que se lanzar&aacute; cuando no se pueda interpretar un valor.
 * Estas excepciones se utilizan en M&eacute;todos de la clase DataSet y en todos los M&eacute;todos relacionados con ella.
*/

public class ValueFormatException extends DataSetException {
  public ValueFormatException() {
  }

  /**
   * The message is fixed and carries neither the value nor the field that failed.
   */
  public String  getMessage() {
    String mensaje="Error to parse value.";
    return mensaje;
  }
}
