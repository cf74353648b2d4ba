package jfactory.exchange;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Esta clase permite preparar un grupo de primary keys para acceder a un entity
 * y para obtener un subconjunto de estas claves.
*/
public class PrimaryKeys implements Serializable {
  /**
   * Lista de primary keys.
   */
  private ArrayList primaryKeys;

  /**
   * El campo donde almacenar el sqlOrderBy para determinados modos de busqueda
   */
  private String sqlOrderBy;

  /**
   * Constructor.
   */
  public PrimaryKeys() {
    primaryKeys = new ArrayList();
  }

  /**
   * Añade un primary key correspondiente a un entity.
   *
   * @param primaryKey     primary key.
   */
  public void addPrimaryKeyLong(long primaryKey) {
    // Keys are stored as Long, and getPrimaryKeyLong depends on that.
    this.primaryKeys.add(new Long(primaryKey));
  }

  /**
   * Obtiene un primary key correspondiente a un entity.
   *
   * @param index : posicion de un primary key.
   * @return primary key
   */
  public long getPrimaryKeyLong(int index) {
    // A key added through addPrimaryKeyObject with another type throws ClassCastException here. A
    // null key throws NullPointerException.
    Long aux = (Long)this.primaryKeys.get(index);
    return aux.longValue();
  }

  /**
   * Añade un primary key correspondiente a un entity.
   *
   * @param primaryKey :  primary key.
   */
  public void addPrimaryKeyObject(Object primaryKey) {
    this.primaryKeys.add(primaryKey);
  }

  /**
   * Obtiene un primary key correspondiente a un entity.
   *
   * @param index : posicion de un primary key.
   * @return primary key
   */
  public Object getPrimaryKeyObject(int index) {
    return this.primaryKeys.get(index);
  }

  /**
   * Obtiene el tamano del array.
   *
   * @return Tamano.
   */
  public int size(){
    return this.primaryKeys.size();
  }

  /**
   * Obtiene el iterator.
   *
   * @return Iterator.
   */
  public Iterator iterator(){
    return this.primaryKeys.iterator();
  }

  /**
   * Obtener un subconjunto de las primary keys.
   * @param first : Primera posicion.
   * @param last  : Ultima posicion.
   *
   * @return Subconjunto de las primary keys.
   */
  public PrimaryKeys subset(int first, int last){
    PrimaryKeys pkSubSet = new PrimaryKeys();

    // last is clamped to the final index, but first is not checked. With 5 keys, subset(3, 10)
    // gives keys 3 and 4. If first is greater than last, the result is empty.
    if(last >= this.primaryKeys.size()) last = this.primaryKeys.size() - 1;

    for(int i = first; i < last + 1 ; i++){
      pkSubSet.addPrimaryKeyObject(this.primaryKeys.get(i));
      // sqlOrderBy is copied only inside the loop, so an empty subset carries no sqlOrderBy. The
      // keys themselves are shared, not copied.
      pkSubSet.setSQLOrderBy(this.sqlOrderBy);
    }

    return pkSubSet;
  }

  /**
   * Obtiene el valor del atributo sqlOrderBy
   *
   * @return El valor del atributo sqlOrderBy
   */
  public String getSQLOrderBy() {
    return this.sqlOrderBy;
  }

  /**
   * Define el valor del atributo sqlOrderBy
   *
   * @param sqlOrderBy el valor del atributo sqlOrderBy
   */
  public void setSQLOrderBy(String sqlOrderBy) {
    this.sqlOrderBy = sqlOrderBy;
  }

  /**
   * Obtiene una descripcion del objeto
   *
   * @return description
   */
  public String toString(){
    return "keys: " + this.primaryKeys.toString() + ", sqlOrderBy: " + this.sqlOrderBy;
  }
}
