/*
 * Thrown by deleteElement and resetElementState when numElements is zero, so no cursor Element
 * exists.
 */
package jfactory.exchange;

public class EmptyDataSetException extends DataSetException {

  public String getMessage() {
    return "DataSet is empty.\n";
  }

}
