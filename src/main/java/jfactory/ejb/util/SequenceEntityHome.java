package jfactory.ejb.util;

/**
 * <p><small>Implementación del modelo de identificadores por almacenamiento
 * en una tabla de la base de datos.</small></p>
 *
 * Clase jfactory.util.Log: Sin traza.
 */

public abstract interface SequenceEntityHome 
 extends javax.ejb.EJBHome
 {
  /**
   * Crea una secuencia con el nombre indicado.
   */
  public abstract jfactory.ejb.util.SequenceEntity 
   create(String name
   )
   throws javax.ejb.CreateException, java.rmi.RemoteException
   ;

  /**
   * Busca la secuencia con la clave primaria indicada.
   */
  public abstract jfactory.ejb.util.SequenceEntity 
   findByPrimaryKey(jfactory.ejb.util.SequenceEntityPK primaryKey
   )
   throws javax.ejb.FinderException, java.rmi.RemoteException
   ;

  /**
   * Busca todas las secuencias.
   */
  public abstract java.util.Collection 
   findByAll(
   )
   throws javax.ejb.FinderException, java.rmi.RemoteException
   ;

 } /* SequenceEntityHome */
