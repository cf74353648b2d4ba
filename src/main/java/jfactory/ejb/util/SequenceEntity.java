package jfactory.ejb.util;

/**
 * Entidad que proporciona los métodos para recuperar el siguiente
 * valor de una secuencia SQL genérica.
 *
 * <p><small>Implementación del modelo de identificadores por almacenamiento
 * en una tabla de la base de datos.</small></p>
 *
 * Clase jfactory.util.Log: Sin traza.
 */

public abstract interface SequenceEntity 
 extends javax.ejb.EJBObject
 {
  /**
   * Nombre de la secuencia.
   * @return El nombre único de la secuencia.
   */
  public abstract String getName()
   throws java.rmi.RemoteException
   ;

  /**
   * Devuelve el siguiente valor de la secuencia.
   */
  public abstract long getNextLong()
   throws java.rmi.RemoteException
   ;

  /**
   * Estado actual de la secuencia.
   * @return Contiene el objeto con el estado actual de la secuencia.
   */
  public abstract jfactory.ejb.util.SequenceInfo getSequenceInfo()
   throws java.rmi.RemoteException
   ;

  /**
   * Establece el estado actual de la secuencia.
   * @param sequenceInfo El objeto con el estado actual de la secuencia.
   */
  public abstract void setSequenceInfo(jfactory.ejb.util.SequenceInfo sequenceInfo)
   throws java.rmi.RemoteException
   ;

 } /* SequenceEntity */
