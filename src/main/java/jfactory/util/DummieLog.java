/*
 * Implements Log by forwarding every call to one DummieLogImpl held in a static field, so all
 * DummieLog instances share a single implementation and its output streams. The first constructor
 * call creates that implementation with message queueing switched on, and later constructions
 * reuse it.
 */
package jfactory.util;

import java.io.Serializable;
import java.util.Properties;

/** Esta clase es un wrapper que tan solo encapsula y delega todos los
 *  metodos a DummieLogImpl que es la que implementa la logica de atacar
 *  ficheros con un PrintStream UNICO
 * 
 */
public class DummieLog implements Log, Serializable {

  /**
   * Public and non-final, so it can be replaced from outside; each forwarding method calls it with
   * no null check of its own.
   */
  public static DummieLogImpl logImpl = null;

  public DummieLog() {
    if (logImpl == null) {
      Propiedades props = new Propiedades();
      // Only the queueing key is set here; DummieLogImpl applies these properties through
      // setProperties.
      props.setProperty(Log.CLAVE_ENCOLAR_MENSAJES, Log.SI_ENCOLAR_MENSAJES);
      logImpl = new DummieLogImpl(props);
    }
  }

  public void writeTrace(int level, String className, String methodName, Object objectLogged, String appName, Object message) {
    logImpl.writeTrace(level, className, methodName, objectLogged, appName, message);
  }

  public void writeTrace(int level, Object objectLogged, String methodName, Object message) {
    logImpl.writeTrace(level, objectLogged, methodName, message);
  }

  public void writeTrace(Object message) {
    logImpl.writeTrace(message);
  }

  public void writeTraza(int level, Object objectLogged, String methodName, Object message) {
    logImpl.writeTraza(level, objectLogged, methodName, message);
  }

  public void writeTraza(Object message) {
    logImpl.writeTraza(message);
  }

  public void writeLog(String className, String methodName, Object message) {
    logImpl.writeLog(className, methodName, message);
  }

  public void writeLog(Object message) {
    logImpl.writeLog(message);
  }

  /**
   * Properties given to any instance reach the same shared implementation, so they affect all
   * DummieLog instances.
   */
  public void setProperties(Properties props) {
    logImpl.setProperties(props);
  }

  public void writeRawTrace(Object rawMessage) {
    logImpl.writeRawTrace(rawMessage);
  }

  public void writeRawLog(Object rawMessage) {
    logImpl.writeRawLog(rawMessage);
  }

  public void writeLogEntry(LogEntry logEntry) {
    logImpl.writeLogEntry(logEntry);
  }

  public void openStreams() {
    logImpl.openStreams();
  }

  public void closeStreams() {
    logImpl.closeStreams();
  }

  public int getLevel() {
    return logImpl.getLevel();
  }

}
