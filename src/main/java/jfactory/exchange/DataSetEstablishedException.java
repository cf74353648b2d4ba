/*
 * Thrown by addFieldDescriptor once newElement has established the DataSet, so the field layout is
 * fixed.
 */
package jfactory.exchange;

public class DataSetEstablishedException extends DataSetException {

  public String getMessage() {
    return "DataSet is Established, a new FileDescriptor can't be introduced.\n";
  }

}
