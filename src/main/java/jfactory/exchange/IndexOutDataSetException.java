/*
 * Thrown for a descriptor position outside zero to numFieldDescriptors minus one, or for invalid
 * subset bounds such as subset(2, 1).
 */
package jfactory.exchange;

public class IndexOutDataSetException extends DataSetException {

  public String getMessage() {
    return "DataSet accessed with an illegal position.\n";
  }

}
