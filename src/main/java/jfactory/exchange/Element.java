package jfactory.exchange;

import java.io.Serializable;

/**
 * <p>This is the container of Fields that also will be the element
 * of interation on the DataSet.
 *
 * <p>An Element keeps flags that tell if it must be updated, deleted
 * or created.
 *
 */
public class Element implements Serializable {

  /**
   * Fixed at construction and equal to the length of fields.
   */
  private int numFields;
  private Field[] fields;
  private boolean updateNeeded = false;
  private boolean deleteNeeded = false;
  private boolean createNeeded = false;



/**
 * Creates the Element with one empty Field for every position.
 *
 */
  public Element(int numFields) {

    this.numFields = numFields;
    fields = new Field[numFields];
    for (int i=0;i<numFields;i++)
    {
      // Every slot starts with an empty Field owned by this Element, so getFieldAt has a Field
      // before any value is set.
      fields[i] = new Field();
      fields[i].setContainer(this);
    }
  }


  /**
   * Replaces the Field and adopts it. Position must be 0..numFields-1. The update flag is not set.
   */
  public void addFieldAt(Field field,int position) {
    fields[position] = field;
    field.setContainer(this);
  }


  public int getNumFields() {
    return numFields;
  }


  public Field getFieldAt(int position) {
    return fields[position];
  }


  public void setUpdateNeeded(boolean flag) {
    updateNeeded = flag;
  }


  public void setDeleteNeeded(boolean flag){
    deleteNeeded = flag;
  }


  public void setCreateNeeded(boolean flag) {
    createNeeded = flag;
  }


  public boolean isUpdateNeeded() {
    return updateNeeded;
  }


  public boolean isDeleteNeeded() {
    return deleteNeeded;
  }


  public boolean isCreateNeeded() {
    return createNeeded;
  }


  /**
   * Clears the update, delete and create flags of the Element.
   *
   */
  public void resetState()
  {
    setUpdateNeeded(false);
    setDeleteNeeded(false);
    setCreateNeeded(false);
  }


  /**
   * Clone method, the Fields are cloned too.
   *
   * @return Object Element
   *
   */
  public Object clone() {
    // The constructor's empty Fields are overwritten by the clones below.
    Element cloned = new Element(numFields);
    for (int i=0;i<numFields;i++)
    {
      cloned.fields[i] = (Field)fields[i].clone();
      // Field.clone keeps the old container, so it is repointed here; otherwise flags would go to
      // the original Element.
      cloned.fields[i].setContainer(cloned);
    }
    cloned.updateNeeded = updateNeeded;
    cloned.deleteNeeded = deleteNeeded;
    cloned.createNeeded = createNeeded;
    return cloned;
  }

}
