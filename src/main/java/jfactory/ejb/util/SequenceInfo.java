package jfactory.ejb.util;

/**
 * Estado de una secuencia SQL genérica en el momento actual.
 *
 * Clase jfactory.util.Log: Sin traza.
 */

public class SequenceInfo 
 implements java.io.Serializable
 {
  /** El nombre de la secuencia como clave primaria. */
  private String name = null;

  /** El último valor de la secuencia. */
  private long longSeq = 1L;


  /**
   * Coloca el nombre de la secuencia genérica SQL.
   * @param name El nombre de la secuenca genérica SQL.
   */
  public void setName(String name) {
   this.name = name;
  } /* setName */


  /**
   * Coloca el último valor disponible para la siguiente
   * secuencia SQL.
   * @param longSeq El valor para la siguiente secuencia SQL
   * genérica.
   */
  public void setLongSeq(long longSeq) {
   // No range check is made: zero or negative values are kept as given. SequenceEntityBean hands
   // out only values below this bound.
   this.longSeq = longSeq;
  } /* setLongSeq */


  /**
   * Nombre de la secuencia.
   * @return El nombre único de la secuencia.
   */
  public String getName() {
   return name;
  } /* getName */


  /**
   * Último valor asociado a la secuencia SQL genérica.
   * @return El valor de la secuencia.
   */
  public long getLongSeq() {
   // The default of 1 matches SequenceEntityBean.START until a stored value is set.
   return longSeq;
  } /* getLongSeq */


 } /* SequenceInfo */
