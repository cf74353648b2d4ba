package jfactory.util;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

import jfactory.ejb.RollbackException;

/** Esta clase representa una excepcion de RollbackException.  La idea es
 *  extenderla a futuros errores y no definir tantas clases de error ya que
 *  generalmente se pueden tratar del mismo modo.</p>
 *
 */

public class JFactoryException extends RollbackException implements Serializable {

   public int _intCode;             // Codigo independiente del idioma. Utilizado para comparaciones con los errorCode del framework
   public int _errorCode;           // Código del error a nivel de celda.
   public String _stringCode;       // Codigo textual del error.
   public String _returnText;       // Texto Explicatorio de (MANDATORY) error.
   public int _cellNumber;          // Celda del error.
   public Object _cellData;         // Datos de la Celda del error.
   /**
    * Kept apart from the message and shown only by toString.
    */
   public Throwable _nested;

  public JFactoryException(String pMessage, Throwable pThrowable) {
    this(pMessage);
    this._nested = pThrowable;
  }

  /**
   * The message fills both _returnText and _stringCode. The numeric codes stay 0 and _cellData
   * stays null.
   */
  public JFactoryException(String pMessage) {
    super(pMessage);
    this._returnText = pMessage;
    this._stringCode = pMessage;
  }

  public JFactoryException(CodeReturn pCodeReturn, Throwable pThrowable) {
    this(pCodeReturn);
    this._nested = pThrowable;
  }

  public JFactoryException(CodeReturn pCodeReturn) {
    // The superclass gets pCodeReturn.toString(), but getMessage returns _returnText, so the two
    // texts can differ.
    super(pCodeReturn.toString());
    this._intCode = pCodeReturn._intCode;
    this._errorCode = pCodeReturn._errorCode;
    this._stringCode = pCodeReturn._stringCode;
    this._returnText = pCodeReturn._returnText;
    this._cellNumber = pCodeReturn._cellNumber;
    this._cellData = pCodeReturn._cellData;
  }

  /**
   * Overrides the standard message with _returnText, which is null if the CodeReturn carried none.
   */
  public String getMessage() {
    return _returnText;
  }

  public String toString() {

    String localNested = "[None]";
    if (_nested != null)
      localNested = _nested.toString();

    // Initial capacity only. The buffer grows as the fields are appended.
    int returnSize = 128;

    StringBuffer returnStringBuffer = new StringBuffer(returnSize);

    returnStringBuffer.append(_returnText)
      .append(Log.LS)
      .append("intCode: ")
      .append(_intCode)
      .append(Log.LS)
      .append("errorCode: ")
      .append(_errorCode)
      .append(Log.LS)
      .append("stringCode: ")
      .append(_stringCode)
      .append(Log.LS)
      .append("cellNumber: ")
      .append(_cellNumber)
      .append(Log.LS)
      .append("cellData: ")
      .append(_cellData)
      .append(Log.LS)
      .append("Nested Exception: ")
      .append(localNested);

    return returnStringBuffer.toString();
  }

  public int getIntCode() {
    return _intCode;
  }

  public String getStringCode() {
    return _stringCode;
  }

  public String getReturnText() {
    return _returnText;
  }

  public int getCellNumber() {
    return _cellNumber;
  }

  public Object getCellData() {
    return _cellData;
  }

  /**
   * Renders any throwable's full stack trace into a String, for example for writing to the log.
   */
  public static final String getStackTrace(Throwable throwable) {
    StringWriter sw = new StringWriter();
    throwable.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }
}
