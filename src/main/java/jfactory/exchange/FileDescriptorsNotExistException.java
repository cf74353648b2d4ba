/*
 * Thrown by newElement when no field descriptor was added, since an Element needs one Field per
 * descriptor.
 */
package jfactory.exchange;

public class FileDescriptorsNotExistException extends DataSetException {

  public String getMessage() {
    return "There isn't any FileDescriptor created.\n";
  }

}
