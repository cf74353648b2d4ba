package jfactory.exchange;

/**
 * Exception to advise that an error occurred while parsing
 * the field´s value that we have into the DataSet.
 *
 */
public class DataSetErrorInConversionException extends DataSetException {

  public String message;

  /**
   * Keeps a caller-supplied message that getMessage() returns as given.
   */
  public DataSetErrorInConversionException(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

}
