/*
 * Thrown by FieldDescriptor.setType for any type outside the Field.STRING to Field.DATASET range.
 */
package jfactory.exchange;

public class IncorrectTypeFieldException extends DataSetException {

  public String getMessage() {
    return "Type of Field wrong.\n";
  }

}
