/*
 * Thrown by cursor moves, find, subset and state resets before newElement establishes the DataSet.
 */
package jfactory.exchange;

public class DataSetNotEstablishedException extends DataSetException {

  public String getMessage() {
    return "DataSet hasn't been Established.\n";
  }

}
