package jfactory.exchange;

/**
 * Esta clase permite crear una nueva excepci&oacute;n que se lanzar&aacute; cuando se intente a&ntilde;adir al DataSetDescriptor de
 * un DataSet un FieldDescriptor con un nombre de campo repetido.
 * Estas excepciones se utilizan en M&eacute;todos de la clase DataSet y en todos los M&eacute;todos relacionados con ella.
*/

public class RepeatedFieldDescriptorException extends DataSetException {
  public RepeatedFieldDescriptorException() {
  }

  /**
   * Unlike NoSuchFieldDescriptorException, the message does not name the repeated field.
   */
  public String  getMessage() {
    String mensaje="A Field Descriptor with the same name already exist.\n";
    return mensaje;
  }
}
