package jfactory.exchange;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>Estos pueden contener una value, asignado por el constructor o por uno
 * de los metodos setValue(). El valor se guarda como cadena y se convierte
 * al leerlo; tambien puede contener un DataSet.
 *
 */
public class Field implements Serializable {

  /**
   * Type codes run contiguously from STRING = 0 to DATASET = 7. FieldDescriptor.setType accepts
   * exactly that range.
   */
  public static final int STRING  = 0;
  public static final int INT     = 1;
  public static final int LONG    = 2;
  public static final int DOUBLE  = 3;
  public static final int BOOLEAN = 4;
  public static final int FLOAT   = 5;
  public static final int DATE    = 6;
  public static final int DATASET = 7;

  private Element container = null;
  private String value = null;
  private DataSet dataSet = null;
  /**
   * Starts true: a Field from the no-argument constructor holds no value.
   */
  private boolean nullValue = true;


  public Field() {
  }

  /**
   * Unlike setValue, this has no container yet, so no Element is flagged.
   */
  public Field(String value) {
    this.value = value;
    if (value == null)
      setNullValue(true);
    else
      setNullValue(false);
  }


  /**
  * Cambia el valor y marca el Element contenedor como pendiente
  * de actualizar.
  */
  public void setValue(String value) {
    this.value = value;
    if (value == null)
      setNullValue(true);
    else
      setNullValue(false);
    // A Field not yet placed in an Element only changes its value.
    if (container != null)
      container.setUpdateNeeded(true);
  }

  public void setValue(int value) {
    // Stored as the decimal string, e.g. 42 becomes "42".
    setValue(Integer.toString(value));
  }

  public void setValue(long value) {
    setValue(Long.toString(value));
  }

  public void setValue(double value) {
    setValue(Double.toString(value));
  }

  public void setValue(boolean value) {
    setValue(value ? "true" : "false");
  }

  public void setValue(float value) {
    setValue(Float.toString(value));
  }

  /**
  * Las fechas se guardan como milisegundos.
  */
  public void setValue(Date value) {
    // A null Date can't go through setValue(long), so it is handled here. Otherwise the value is
    // stored as milliseconds, e.g. new Date(1500) becomes "1500".
    if (value == null)
    {
      this.value = null;
      setNullValue(true);
      if (container != null)
        container.setUpdateNeeded(true);
    }
    else
      setValue(value.getTime());
  }

  public void setNullValue(boolean nullValue) {
    this.nullValue = nullValue;
  }

  /**
   * Here nullValue follows the DataSet, not the string value.
   */
  public void setDataSet(DataSet ds) {
    this.dataSet = ds;
    if (ds == null)
      setNullValue(true);
    else
      setNullValue(false);
    if (container != null)
      container.setUpdateNeeded(true);
  }


  /**
  * Los metodos get selectores del valor del field
  * hacen los parseos adecuados y traen el valor.
  */
  public String getStringValue() throws DataSetException {
    return value;
  }

  public int getIntValue() throws DataSetException {
    try {
      // Integer.parseInt(null) throws NumberFormatException, so a null value also becomes
      // ValueFormatException.
      return Integer.parseInt(value);
    }
    catch (NumberFormatException e) {
      throw new ValueFormatException();
    }
  }

  public long getLongValue() throws DataSetException {
    try {
      return Long.parseLong(value);
    }
    catch (NumberFormatException e) {
      throw new ValueFormatException();
    }
  }

  public double getDoubleValue() throws DataSetException {
    try {
      // Double.parseDouble(null) throws NullPointerException instead, hence the second catch.
      return Double.parseDouble(value);
    }
    catch (NumberFormatException | NullPointerException e) {
      throw new ValueFormatException();
    }
  }

  public boolean getBooleanValue() throws DataSetException {
    // Never throws. Null or any text but "true", ignoring case, gives false.
    return Boolean.valueOf(value);
  }

  public float getFloatValue() throws DataSetException {
    try {
      return Float.parseFloat(value);
    }
    catch (NumberFormatException | NullPointerException e) {
      throw new ValueFormatException();
    }
  }

  public Date getDateValue() throws DataSetException {
    try {
      return new Date(Long.parseLong(value));
    }
    catch (NumberFormatException e) {
      throw new ValueFormatException();
    }
  }

  public DataSet getDataSetValue() throws DataSetException {
    return dataSet;
  }


  /**
  * Nos indica si se trata de un value null.
  */
  public boolean isNullValue() {
    return nullValue;
  }


  public void setContainer(Element container) {
    this.container = container;
  }


  /**
  * El DataSet contenido tambien se clona.
  */
  public Object clone() {
    Field cloned = new Field();
    // Strings are immutable, so sharing value is enough. Element.clone repoints the container.
    cloned.nullValue = nullValue;
    if (value != null)
      cloned.value = value;
    if (dataSet != null)
      cloned.dataSet = (DataSet)dataSet.clone();
    cloned.container = container;
    return cloned;
  }


  /**
  * Compara el value contenido en el field con la cadena del objeto
  * aportado; un field con value nulo solo es igual a null.
  */
  public boolean equals(Object obj) {
    // A Field holding only a DataSet is not null yet has no string, so it equals nothing.
    if (!isNullValue())
    {
      if (value != null)
        return obj != null && value.equals(obj.toString());
      return false;
    }
    if (obj == null)
      return true;
    return false;
  }


  /**
   * Follows equals on the string value. Fields without a string all share one hash.
   */
  public int hashCode() {
    if (value != null)
      return value.hashCode();
    return 125;
  }

}
