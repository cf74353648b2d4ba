package jfactory.exchange;

/**
 * Esta clase permite crear una nueva excepci&oacute;n que se lanzar&aacute; cuando se intente acceder a
 * un FieldDescriptor con un nombre que no existe en el DataSetDescriptor de un DataSet.
 * Estas excepciones se utilizan en M&eacute;todos de la clase DataSet y en todos los M&eacute;todos relacionados con ella.
*/

public class NoSuchFieldDescriptorException extends DataSetException {
  //Nombre del FieldDescriptor que no existe.
  public String fieldDescriptorName="";


  public NoSuchFieldDescriptorException(String fieldDescriptorNameI) {
    fieldDescriptorName=fieldDescriptorNameI;
  }

  /**
   * With this constructor the name stays "", so the message ends with "name: .".
   */
  public NoSuchFieldDescriptorException() {
  }

  /**
   * The message ends with a newline.
   */
  public String getMessage() {
    return "There isn't FieldDescriptor with the specified name: "+fieldDescriptorName+".\n";
  }
}
