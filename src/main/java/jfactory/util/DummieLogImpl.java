package jfactory.util;

/** Implementacion sencilla de SingleLog que escribe el log en System.out
 *  y la traza en System.err.
 *
 */
public class DummieLogImpl extends SingleLog {


  public DummieLogImpl(Propiedades props) {
    this(true);
    this.setProperties(props);
  }

  public DummieLogImpl(boolean isDummieLog) {
    super(isDummieLog);
  }

  /**
   * Sends the log to System.out and the trace to System.err instead of to files.
   */
  public void openStreams() {
    this.setStreamLog(createPrintStream(System.out));
    this.setStreamTraza(createPrintStream(System.err));
  }
}
