package jfactory.exchange;

import java.io.Serializable;

/**
 * This class storage the field´s descriptions. You should use the method
 * addFieldDescriptor(fieldDescriptor) of the DataSet to add them.
 *
 */
public class FieldDescriptor implements Serializable {

  private   String name = null;
  private   String label = null;
  /**
   * Left at 0, which is Field.STRING, by the no-argument constructor.
   */
  private   int type;

/**
 * Empty constructor.
 *
 */
  public FieldDescriptor() {
  }

/**
 * The parameters must put some correct values.
 *
 * @param name the field´s name.
 *
 * @param label the field´s label.
 *
 * @param type the field´s type, this is the value of some constant of Field.
 *
 */
  public FieldDescriptor(String name, String label, int type)
    throws DataSetException
  {
    // An out-of-range type makes the constructor throw IncorrectTypeFieldException.
    setName(name);
    setLabel(label);
    setType(type);
  }


/**
 * Accessor to the FiledDescriptor´s name which it be the name of the Field.
 *
 * @return String name of the Field,  null if not being set.
 *
 */
  public String getName() {
    return this.name;
  }


/**
 * Selector to obtain the field´s label.
 *
 * @return String label of the Field,  null if not being set.
 *
 */
  public String getLabel() {
    return this.label;
  }


/**
 * Selector to obtain the field´s type.
 *
 */
  public int getType() {
    return this.type;
  }


  /**
   * The DataSet keys its name table when the descriptor is added, so renaming afterwards does not
   * change lookups.
   */
  public void setName(String name) {
    this.name = name;
  }


  public void setLabel(String label) {
    this.label = label;
  }


/**
 * Sets the Field´s type, the allowed values are constants in the Field class,
 * type must be a valid value otherwise raise an exception.
 *
 * @param type representing each column in a row of a dataSet.
 *
 * @exception DataSetException IncorrectTypeFieldException.
 *
 */
  public void setType(int type) throws DataSetException {
    // Accepts 0..7, Field.STRING through Field.DATASET. A rejected type leaves the previous type
    // in place.
    if ((type < Field.STRING) || (type > Field.DATASET))
      throw new IncorrectTypeFieldException();
    else this.type = type;
  }


  /**
   * Clone method.
   *
   */
  public Object clone() {
    // Name and label are immutable Strings, so the copy may share them.
    FieldDescriptor cloned = new FieldDescriptor();
    if (name!=null)
      cloned.name = name;
    if (label!=null)
      cloned.label = label;
    cloned.type = type;
    return cloned;
  }


}
