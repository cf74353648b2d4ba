package jfactory.ejb.util;

/**
 * Clave primaria de una secuencia SQL.
 */

public class SequenceEntityPK 
 implements java.io.Serializable
 {
  /** El nombre de la secuencia como clave primaria. Constante. */
  public String name;

  /** Información adicional de la secuencia. */
  private SequenceInfo info;

  /** Fecha y hora de modificación del objeto. */
  private long updateTime;

  /**
   * Código <i>hash</i> cacheado, calculado a partir del nombre de la
   * secuencia.
   */
  private int cachedHash = -1;


  /** Constructor sin parámetros. */
  public SequenceEntityPK() {} /* SequenceEntityPK */


  /** Constructor con clave primaria. */
  public SequenceEntityPK(String name) {
   this.name = name;
  } /* SequenceEntityPK */


  /**
   * Calcula el <i>hash</i> genérico del objeto a partir de
   * las propiedades de la clave primaria que no cambian el
   * <i>hash</i> del objeto durante su vida en la memoria.
   * @return El <i>hash</i> genérico del objeto.
   */
  public int hashCode() {
   // -1 marks "not computed". A name with a negative hash is recomputed on every call. A null name
   // throws here, and name must not change once the key has been hashed.
   if (this.cachedHash < 0) {
    // La clave primaria es una cadena, se obtiene su
    // código <i>hash</i>.
    this.cachedHash = name.hashCode();
   }
   return this.cachedHash;
  } /* hashCode */


  /**
   * Comprueba si dos objetos, en este caso las claves
   * primarias, son iguales.
   * No se comprueban los tipos antes de hacer los CAST.
   * @param obj El otro objeto con el que comparar la instancia
   * de esta clave.
   * @return true si ambos objetos tienen los mismos valores.
   * @todo Meterle mano para evitar en lo posible las excepciones.
   */
  public boolean equals(Object obj) {
   try {
    if (this == obj) {
             return true;
    }
    SequenceEntityPK pk = (SequenceEntityPK) obj;
    if (name.equals(pk.name) == false) {
     return false;
    }
    // Traspasa el objeto Java con la información de la
    // secuencia más reciente de una clave a la otra.
    // La clave primaria no puede cambiar su contenido
    // durante la vida del objeto, porque entonces se
    // invalidaría su código hash.
    if (this.getUpdateTime() > pk.getUpdateTime()) {
     // setSequenceInfo stamps the current time, so the key that receives the info becomes the
     // newer one. When both times are equal, this key takes the other's info.
     pk.setSequenceInfo(getSequenceInfo());
    } else {
     setSequenceInfo(pk.getSequenceInfo());
    }
   } catch (Exception e) {
    // A null obj, an obj of another type, or a null name ends up here. Two keys that both have
    // null names count as equal.
    if (this == null && obj == null) {
     return true;
    }
    if (name == null && ((SequenceEntityPK) obj).name == null) {
     return true;
    }
    return false;
   }
   return true;
  } /* equals */


  /**
   * Recupera el objeto con la información de la secuencia.
   * @return El objeto con la información de la secuencia.
   */
  public SequenceInfo getSequenceInfo() {
   return info;
  } /* getSequenceInfo */


  /**
   * Pone el objeto con la información de la secuencia.
   * @param sequenceInfo Un objeto con la información de la
   * secuencia que puede ser proporcionado por la entidad.
   */
  public void setSequenceInfo(SequenceInfo sequenceInfo) {
   // La fecha de actualización decide en equals() qué clave
   // tiene la información más reciente.
   this.updateTime = System.currentTimeMillis();
   this.info = sequenceInfo;
  } /* setSequenceInfo */


  /** Recupera la fecha y hora en que fue modificado el objeto. */
  public final long getUpdateTime() {
   return updateTime;
  } /* getUpdateTime */


 } /* SequenceEntityPK */
