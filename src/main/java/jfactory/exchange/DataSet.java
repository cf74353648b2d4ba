package jfactory.exchange;

import java.io.Serializable;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class to storage data elements.
 *
 * <p>Our DataSet container stores the field's descriptors (FieldDescriptor
 * class) and the elements (Element class).
 *
 * <p>Two FieldDescriptors with the same name can't be added, and
 * FieldDescriptors can be added only while the DataSet isn't established.
 * The first call to newElement() establishes the DataSet.
 *
 * <p>The FieldDescriptors are stored in the fieldDescriptorVector vector and
 * a Hashtable maps the FieldDescriptors' names to their positions.
 *
 * <p>Every Element stores one Field (Field class) for every field descriptor,
 * in the position of its descriptor. The Field type is determined in the
 * descriptor. This class doesn't check if a Field is of correct type.
 *
 * <p>With first(),last(),next(),previous(),absolute() we iterate with
 * the Elements. Access to getFieldByName() and the other accessors by name
 * uses the current Element.
 *
 */
public class DataSet implements Serializable {


  /**
   * Descriptors in order of addition. The index of each is the Field position used in every
   * Element.
   */
  public Vector  fieldDescriptorVector = new Vector();
  public Vector  elementsVector = new Vector();
  /**
   * Kept equal to elementsVector.size() by newElement, concat, clone and subset.
   */
  public int     numElements = 0;
  public int     numFieldDescriptors = 0;
  /**
   * -1 until the first newElement(). Moves only succeed within 0..numElements-1.
   */
  public int     cursor = -1;
  /**
   * Set by the first newElement(). From then on, addFieldDescriptor rejects new descriptors.
   */
  public boolean established = false;
  /**
   * Maps a descriptor name to its Integer position. For example, the third descriptor added maps
   * to 2.
   */
  public Hashtable fieldDescriptorNames = new Hashtable();
  /**
   * Cache of the Element at the cursor. Every move sets it to null, and accessors reload it from
   * the cursor.
   */
  public Element currentElement = null;

/**
 * Creates an empty DataSet.
 *
 */
  public DataSet() {
  }

/**
 * <p>Creates an empty DataSet; the name is not used.
 *
 */
  public DataSet(String dataSetName) {
  }

/**
 * <p>Add to the DataSet a FieldDescriptor that represents a field of the DataSet.
 *
 * <p>While the DataSet isn't established, every new FieldDescriptor added
 * is stored in a vector.
 *
 * @param fieldDescriptor the descriptor, its name can't be repeated in the DataSet.
 *
 * @exception DataSetException RepeatedFieldDescriptorException, DataSetEstablishedException
 *
 */
  public void addFieldDescriptor(FieldDescriptor fieldDescriptor) throws DataSetException
  {
    // Both branches store the same way. With no descriptors yet, the duplicate check is skipped
    // because the table is empty. A null name makes the Hashtable throw NullPointerException.
    if (!established) {
    if (numFieldDescriptors==0) {

        fieldDescriptorVector.addElement(fieldDescriptor);
        // The position recorded is the count before incrementing, so it matches the descriptor's
        // index in fieldDescriptorVector.
        fieldDescriptorNames.put(fieldDescriptor.getName(),new Integer(numFieldDescriptors));
        numFieldDescriptors++;
    }
    else {
      if (fieldDescriptorNames.get(fieldDescriptor.getName())!=null)
      {
        throw new RepeatedFieldDescriptorException();
      }
      else {
        fieldDescriptorVector.addElement(fieldDescriptor);
        fieldDescriptorNames.put(fieldDescriptor.getName(),new Integer(numFieldDescriptors));
        numFieldDescriptors++;
      }
    }
  }
  else {
    throw new DataSetEstablishedException();
  }

  }


/**
 * <p>Puts the Field in the current Element, in the position of the
 * FieldDescriptor with the given name.
 *
 * @param field
 *
 * @param name
 *
 * @exception NoSuchFieldDescriptorException
 *
 */
  public void addFieldByName(Field field,String name)
    throws DataSetException {

    // Needs a current Element. With the cursor still at -1 and no cached Element, the lookup
    // throws ArrayIndexOutOfBoundsException.
    Integer position = (Integer)fieldDescriptorNames.get(name);
    if (position != null)
    {
      setFieldByPosition(field,position.intValue());
    }
    else throw new NoSuchFieldDescriptorException(name);
  }


/**
 * <p>This method add a Field in a position of the current Element.
 *
 */
  private void setFieldByPosition(Field field,int position) {

    // Reloads the Element after a cursor move. addFieldAt makes it the Field's container, so later
    // setValue calls flag it for update.
    if (currentElement==null)
      currentElement = (Element)elementsVector.elementAt(cursor);
    currentElement.addFieldAt(field,position);

  }


/**
 * <p>Iterator over the DataSet´s records.
 *
 * @return int return 0 if the move is sucessfull and -1 if not.
 *
 * @exception DataSetException DataSetNotEstablishedException.
 *
 */
  public int first() throws DataSetException {

    if (established)
    {
      // Dropping the cache makes the next accessor read the Element at the new cursor, even when
      // the move fails.
      currentElement = null;
      // On an empty DataSet the cursor is left where it was and -1 is returned.
      if (numElements > 0)
      {
        cursor = 0;
        return 0;
      }
      else return -1;
    }
    else throw new DataSetNotEstablishedException();
  }


/**
 * <p>Iterator over the DataSet´s records.
 *
 * @return int return 0 if the move is sucessfull and -1 if not.
 *
 * @exception DataSetException DataSetNotEstablishedException.
 *
 */
  public int last() throws DataSetException {

    if (established)
    {
      currentElement = null;
      if (numElements > 0)
      {
        cursor = numElements - 1;
        return 0;
      }
      else return -1;
    }
    else throw new DataSetNotEstablishedException();
  }


/**
 * <p>Iterator over the DataSet´s records.
 *
 * @return int return 0 if the move is sucessfull and -1 if not.
 *
 * @exception DataSetException DataSetNotEstablishedException.
 *
 */
  public int next() throws DataSetException {

    if (established)
    {
      currentElement = null;
      // At the last Element the cursor stays put, and -1 tells the caller that iteration has
      // ended.
      if (cursor < numElements - 1)
      {
        cursor++;
        return 0;
      }
      else return -1;
    }
    else throw new DataSetNotEstablishedException();
  }


/**
 * <p>Iterator over the DataSet´s records.
 *
 * @return int return 0 if the move is sucessfull and -1 if not.
 *
 * @exception DataSetException DataSetNotEstablishedException.
 *
 */
  public int previous() throws DataSetException {

    if (established)
    {
      currentElement = null;
      // At position 0, or at -1, the cursor stays put and -1 is returned.
      if (cursor > 0)
      {
        cursor--;
        return 0;
      }
      else return -1;
    }
    else throw new DataSetNotEstablishedException();
  }


/**
 * <p>Iterator over the DataSet´s records.
 *
 * @param i index in the DataSet
 *
 * @return int return 0 if the move is sucessfull and -1 if not.
 *
 * @exception DataSetException DataSetNotEstablishedException.
 *
 */
  public int absolute(int i) throws DataSetException {

    if (established)
    {
      currentElement = null;
      // Valid indexes are 0 to numElements - 1. Any other value leaves the cursor unchanged.
      if ((i > -1) && (i < numElements))
      {
        cursor = i;
        return 0;
      }
      else return -1;
    }
    else throw new DataSetNotEstablishedException();
  }


/**
 * <p>The new method.
 *
 * <p>Establishes the DataSet and inserts a new Element, with one empty Field
 * for every FieldDescriptor, in the last position. The new Element is marked
 * as needing creation.
 *
 * <p>The cursor of iteration will be to the last position of Element to make
 * easy the insertion in runtime.
 *
 * <p>The type of the Field isn´t checked.
 *
 * @exception FileDescriptorsNotExistException
 *
 */
  public void newElement() throws DataSetException
  {

    if (numFieldDescriptors > 0)
    {
      // Establishing comes first, so descriptors can't be added afterwards. Every Element
      // therefore has numFieldDescriptors Fields.
      established = true;
      // Set directly so that following addFieldByName or setValueByName calls fill the new Element
      // without a lookup.
      currentElement = new Element(numFieldDescriptors);
      currentElement.setCreateNeeded(true);
      elementsVector.addElement(currentElement);
      // Takes the index before the increment. With 3 Elements, the new one is at index 3 and
      // numElements becomes 4.
      cursor = numElements;
      numElements++;
    }
    else
      throw new FileDescriptorsNotExistException();
  }


  /**
   *
   *<p>Function that know the number of Element of DataSet,
   * -1 if the DataSet isn't established.
   *
   */
  public int getNumElements()
  {

    // -1 separates a DataSet that was never established from one with zero Elements.
    if (established)
      return numElements;
    else return -1;
  }


  /**
   *
   *<p>Function that exports the number of FieldDescriptor from DataSet.
   *
   */
  public int getNumFieldDescriptors()
  {

    return numFieldDescriptors;
  }


/**
 * <p>Access to the current element´s field indicated by the field name,
 * position of Field is linked with the position of it FieldDescriptor in
 * the DataSet´s container
 *
 * @param name field´s name into the record
 *
 * @return one object Field
 *
 * @exception DataSetException NoSuchFieldDescriptorException
 *
 */
  public Field getFieldByName(String name) throws DataSetException
  {

    Integer position = (Integer)fieldDescriptorNames.get(name);
    if (position != null)
    {
      return getFieldByPosition(position.intValue());
    }
    else throw new NoSuchFieldDescriptorException(name);
  }


/**
 * <p>This method allow access to a field by position.
 *
 * <p>We only access to current row if don´t access before to another Element.
 *
 */
  private Field getFieldByPosition(int position) {

    // Positions come from fieldDescriptorNames, so they lie within 0..numFieldDescriptors-1.
    if (currentElement==null)
      currentElement = (Element)elementsVector.elementAt(cursor);
    return currentElement.getFieldAt(position);
  }


/**
 * <p>Access to the FieldDescriptor by field´s name
 *
 * @param name the field´s name into the FieldDescriptors-s containers of the DataSet
 *
 * @return one object FieldDescriptor
 *
 * @exception DataSetException NoSuchFieldDescriptorException
 *
 */
  public FieldDescriptor getFieldDescriptorByName(String name) throws DataSetException
  {

    Integer position = (Integer)fieldDescriptorNames.get(name);
    if (position!=null)
    {
      return getFieldDescriptorByPosition(position);
    }
    else throw new NoSuchFieldDescriptorException(name);
  }


/**
 * <p>Return one FieldDescriptorobject from a position in the container of FieldDescriptor-s.
 *
 * @param position the position of the field´s descriptor
 *
 * @return one object FieldDescriptor
 *
 * @exception DataSetException IndexOutDataSetException
 *
 */
  public FieldDescriptor getFieldDescriptorByPosition(int position) throws DataSetException
  {
    if ((position>-1) && (position < numFieldDescriptors))
    {
      return (FieldDescriptor)fieldDescriptorVector.elementAt(position);

    }
    else
    {
      throw new IndexOutDataSetException();
    }
  }


  /**
   * Each setValueByName stores the value as a string in the current Element's Field, which flags
   * that Element for update through its container.
   */
  public void setValueByName(String fieldName,String fieldValue)
    throws DataSetException
  {

    getFieldByName(fieldName).setValue(fieldValue);
  }


  public void setValueByName(String fieldName,int fieldValue)
    throws DataSetException
  {

    getFieldByName(fieldName).setValue(fieldValue);
  }


  public void setValueByName(String fieldName,long fieldValue)
    throws DataSetException
  {

    getFieldByName(fieldName).setValue(fieldValue);
  }


  public void setValueByName(String fieldName,double fieldValue)
    throws DataSetException
  {

    getFieldByName(fieldName).setValue(fieldValue);
  }


  public void setValueByName(String fieldName,boolean fieldValue)
    throws DataSetException
  {

    getFieldByName(fieldName).setValue(fieldValue);
  }


  public void setValueByName(String fieldName,float fieldValue)
    throws DataSetException
  {

    getFieldByName(fieldName).setValue(fieldValue);
  }


  public void setValueByName(String fieldName,Date fieldValue)
    throws DataSetException
  {
    getFieldByName(fieldName).setValue(fieldValue);
  }


  public void setDataSetByName(String aFieldName, DataSet fieldValue)
    throws DataSetException
  {
    getFieldByName(aFieldName).setDataSet(fieldValue);
  }


  public String getStringByName(String aFieldName)
    throws DataSetException
  {
    return getFieldByName(aFieldName).getStringValue();
  }

  /**
   * Numeric and Date getters report unparsable text as ValueFormatException thrown by Field.
   */
  public int getIntByName(String aFieldName)
    throws DataSetException
  {
    return getFieldByName(aFieldName).getIntValue();
  }

  public long getLongByName(String aFieldName)
    throws DataSetException
  {
    return getFieldByName(aFieldName).getLongValue();
  }


  public double getDoubleByName(String aFieldName)
    throws DataSetException
  {
    return getFieldByName(aFieldName).getDoubleValue();
  }


  public float getFloatByName(String aFieldName)
    throws DataSetException
  {
    return getFieldByName(aFieldName).getFloatValue();
  }


  public Date getDateByName(String aFieldName)
    throws DataSetException
  {
    return getFieldByName(aFieldName).getDateValue();
  }


  public DataSet getDataSetByName(String aFieldName)
    throws DataSetException
  {
    return getFieldByName(aFieldName).getDataSetValue();
  }



  /**
   * Returns false for anything other than "true" ignoring case, including a null value.
   */
  public boolean getBooleanByName(String aFieldName)
    throws DataSetException
  {
    return getFieldByName(aFieldName).getBooleanValue();
  }


/**
 *
 * <p>Marks for deletion the Element at the cursor´s DataSet iterator.
 *
 * <p>First of all we must check if there is some Element
 * in the DataSet.
 *
 * @exception DataSetException DataSetNotEstablishedException,EmptyDataSetException
 *
 */
  public void deleteElement() throws DataSetException
  {
    if (established)
    {
      if (numElements > 0)
      {
        if (currentElement==null)
          currentElement = (Element)elementsVector.elementAt(cursor);
        // Only flags the Element. It stays in elementsVector and still counts in numElements.
        currentElement.setDeleteNeeded(true);
      }
      else throw new EmptyDataSetException();
    }
    else throw new DataSetNotEstablishedException();
  }


/**
 *
 * <p>Allow to initiate the Element state of cursor´s DataSet iterator.
 *
 * <p>First of all we must check if there is any Element
 * in the DataSet.
 *
 * @exception DataSetException DataSetNotEstablishedException, EmptyDataSetException
 *
 */
  public void resetElementState() throws DataSetException
  {

    if (established)
    {
      if (numElements > 0)
      {
        if (currentElement==null)
          currentElement = (Element)elementsVector.elementAt(cursor);
        currentElement.resetState();
      }
      else throw new EmptyDataSetException();
    }
    else throw new DataSetNotEstablishedException();
  }


/**
 *
 * <p>Allow to initiate the Element states of all Elements in the DataSet.
 *
 * @exception DataSetException DataSetNotEstablishedException
 *
 */
  public void resetElementsState()
    throws DataSetException
  {
    if (established)
    {
      // Clears the flags of every Element, independent of the cursor.
      for (int i=0;i<numElements;i++)
      {
        ((Element)elementsVector.elementAt(i)).resetState();
      }
    }
    else throw new DataSetNotEstablishedException();

  }

  public boolean isUpdateNeeded()
  {
    // Not guarded by established; an Element must exist at the cursor.
    if (currentElement==null)
      currentElement = (Element)elementsVector.elementAt(cursor);
    return currentElement.isUpdateNeeded();
  }

  public boolean isDeleteNeeded()
  {
    if (currentElement==null)
      currentElement = (Element)elementsVector.elementAt(cursor);
    return currentElement.isDeleteNeeded();
  }

  public boolean isCreateNeeded()
  {
    if (currentElement==null)
      currentElement = (Element)elementsVector.elementAt(cursor);
    return currentElement.isCreateNeeded();
  }


/**
 * <p>Returns a null String.
 *
 */
  private  String getNullString() {
    return null;
  }


  /**
   * <p>Clone method.
   *
   */
  public Object clone()
  {
    DataSet cloned = new DataSet();
    cloned.numElements = numElements;
    cloned.numFieldDescriptors = numFieldDescriptors;
    cloned.established = established;
    // The name table is rebuilt from the cloned descriptors, so positions are the same in both
    // copies.
    cloned.fieldDescriptorNames = new Hashtable();
    cloned.fieldDescriptorVector = new Vector();
    FieldDescriptor aux;
    for (int i=0;i<numFieldDescriptors;i++)
    {
      aux = (FieldDescriptor)fieldDescriptorVector.elementAt(i);
      cloned.fieldDescriptorVector.addElement(aux.clone());
      cloned.fieldDescriptorNames.put((aux.getName()),new Integer(i));
    }
    cloned.elementsVector = new Vector();
    //clone the elements and introduce them in elementsVector
    for (int i=0;i<numElements;i++)
    {
      // Elements are cloned, so changes to values or flags in the copy don't reach the original.
      cloned.elementsVector.addElement(((Element)elementsVector.elementAt(i)).clone());
    }
    cloned.cursor = cursor;
    // The copy must not share the original's cached Element; it reloads its own from the cursor.
    cloned.currentElement = null;
    return cloned;
  }


  /**
   * <p>Initially we need check the parameters and
   * after copy the descriptors of all fields neccesaries
   * and every element of the range to an new Object.
   *
   * <p>The field´s descriptors are cloned too.
   *
   */
  public DataSet subset(int i, int j) throws DataSetException
  {
    if (established)
    {
      // Both bounds are inclusive and must lie in 0..numElements-1 with i <= j.
      if ((i>j) || (i<0) || (j<0) || (i > numElements - 1) || (j > numElements -1))
        throw new IndexOutDataSetException();
      else
      {
        DataSet cloned = new DataSet();
        // For example, i = 2 and j = 4 give 3 Elements, now at positions 0 to 2.
        cloned.numElements = j - i + 1;
        cloned.numFieldDescriptors = numFieldDescriptors;
        cloned.established = established;
        cloned.fieldDescriptorNames = new Hashtable();
        cloned.fieldDescriptorVector = new Vector();
        FieldDescriptor aux;
        for (int k=0;k<numFieldDescriptors;k++)
        {
          aux = (FieldDescriptor)fieldDescriptorVector.elementAt(k);
          cloned.fieldDescriptorVector.addElement(aux.clone());
          cloned.fieldDescriptorNames.put((aux.getName()),new Integer(k));
        }
        cloned.elementsVector = new Vector();
        //clone the elements and introduce them in elementsVector
        for (int k=i;k<j+1;k++)
        {
          cloned.elementsVector.addElement(((Element)elementsVector.elementAt(k)).clone());
        }
        cloned.cursor = 0;
        cloned.currentElement = null;
        return cloned;
      }
    }
    else
      throw new DataSetNotEstablishedException();
  }


  /**
   * <p>This method return the positions of the DataSet that verify all
   * the condition in a Hashtable, the Hashtable´s keys are
   * the name´s fields and the Hashtable´s objects are the
   * values. Every condition is joined with the operator AND.
   *
   * @return int[]
   *
   */
  public int[] find(Hashtable param) throws DataSetException
  {

    Vector result = new Vector();
    Object key;

    Enumeration reader;
    Object value; //for the value introduced in the Hashtable
    Integer position = null;
    int int_position;
    Vector temp = new Vector();
    // With an empty Hashtable, every position 0..numElements-1 is returned.
    if (established)
    {
      //number of positions still matching
      int quantity = numElements;
      //a set bit marks a position that doesn't verify some condition
      BitSet positions = new BitSet(numElements);

      //we fix every key and check the values of every element

      reader = param.keys();
      // Each key narrows the matches further, so the Hashtable's key order doesn't change the
      // result.
      while (reader.hasMoreElements()) {
        key = reader.nextElement();
        //obtain associated value to key into the Hashtable
        value = param.get(key);
        //exist the external key in the collection of FieldDescriptorNames?
        position = (Integer)fieldDescriptorNames.get(key.toString());
        // An unknown field name aborts the whole search.
        if (position == null)
          throw new NoSuchFieldDescriptorException();
        else
          int_position = position.intValue();

          for (int i=0;i<numElements;i++)
          {
            // Rejected positions are skipped, so quantity drops at most once per position.
            // Field.equals compares the stored string with value.toString(), so an Integer 5
            // matches a Field holding "5".
            if (!positions.get(i))
            {
              //obtain the Field into the Element and reset the position if it value
              //is different from Hashtable´s value
            if (
                  !(((Element)elementsVector.elementAt(i)).getFieldAt(int_position).equals(value))
                )
              {
                positions.set(i);
                quantity--;
              }
            }
          }
        }
        // Sized exactly to the matches and filled in ascending position order.
        int [] results = new int[quantity];
        int counter = 0;
        //populate the array with positions of rows
        //that have been verifying the conditions
        for (int k=0;k<numElements;k++)
        {
          if (!positions.get(k))
          {
            results[counter] = k;
            counter++;
          }
        }
      return results;
    }
    else
      throw new DataSetNotEstablishedException();

  }








  /**
   * secondContainer must have the same descriptor layout. Its Elements are cloned and appended,
   * and the cursor is not moved.
   */
  public void concat(DataSet secondContainer) {
    //clone the elements of the second DataSet and append them in elementsVector
    for (int i=0;i<secondContainer.numElements;i++)
    {
      elementsVector.addElement(((Element)secondContainer.elementsVector.elementAt(i)).clone());
    }
    // Updated only after the loop, so concatenating a DataSet with itself copies each Element
    // once.
    numElements += secondContainer.numElements;
  }


/**
 * <p>Key´s class to sort.
 *
 */
  private static class SortKey implements Comparable {

    /**
     * Index of the Element in elementsVector before sorting, used to rebuild the order.
     */
    public int position;
    public Comparable value;

    SortKey(int position) {
      this.position = position;
      this.value = null;
    }

    /**
     * Null values sort before all non-null values, and two nulls compare equal.
     */
    public int compareTo(Object anotherSortKey) {
      if (value == null) return (((SortKey)anotherSortKey).value == null) ? 0 : -1;
      if (((SortKey)anotherSortKey).value == null) return 1;
      return value.compareTo(((SortKey)anotherSortKey).value);
    }
  }


  /**
   * <p>Stable sort of the elements by several fields.
   *
   * <p>The keys of the first field are sorted; then the keys are split in
   * groups of equal values and every group is sorted by the next field.
   * Finally a new Vector of elements is built from the sorted keys.
   *
   * @param fieldNames names of the fields to sort by, in order of priority
   *
   */
  public void sort(Vector fieldNames) throws DataSetException
  {

    // Nothing to sort, and the cursor is left as it is.
    if (numElements == 0)
    {
      return;
    }


    if (fieldNames.size() == 0)
    {
      // With no sort fields the order is kept and only the cursor is reset.
      this.first();
      return;
    }


    //Vector of arrays of keys, every array is a group of elements
    //with equal values in the fields already sorted
    Vector currentContainer = null; //supporting the partial sort process
    Vector nextContainer = new Vector();


    if (fieldNames.size() > 0)
    {
      // One SortKey per Element, holding the value of the first sort field.
      Object[] keys = new Object[numElements]; //To save memory we use one array
      Integer position = (Integer)fieldDescriptorNames.get((String)fieldNames.elementAt(0));
      if (position == null)
        throw new NoSuchFieldDescriptorException();

      int principal_key = position.intValue();
      int field_type = getFieldDescriptorByPosition(principal_key).getType();
      Field field;
      SortKey sortKey;
      for (int k=0;k<numElements;k++)
      {

        field = ((Element)elementsVector.elementAt(k)).getFieldAt(principal_key);
        sortKey = new SortKey(k);

      //Evaluating the type of sort key

        if (!field.isNullValue())
        {
          // Values are parsed from the stored string. BOOLEAN and DATASET fields keep a null
          // value, so they never reorder Elements. Unparsable text throws NumberFormatException
          // before elementsVector is replaced.
          if (field_type==Field.INT)
            sortKey.value = new Integer(field.getStringValue());

          if (field_type==Field.LONG)
          sortKey.value = new Long(field.getStringValue());

          if (field_type==Field.DOUBLE)
          sortKey.value = new Double(field.getStringValue());

          if (field_type==Field.STRING)
            sortKey.value = field.getStringValue();

          if (field_type==Field.FLOAT)
          sortKey.value = new Float(field.getStringValue());

          if (field_type==Field.DATE)
          sortKey.value = new Date(Long.parseLong(field.getStringValue()));
        }; //if

        keys[k] = sortKey;
      }
      //the first iteration sorts one array with all the keys
      nextContainer.addElement(keys);
    }

    Object[] currentSorting;

    for (int j=0;j<fieldNames.size();j++)
    {
      currentContainer = nextContainer;
      nextContainer = new Vector();
      for (int u=0;u<currentContainer.size();u++)
      {
        currentSorting = (Object[])currentContainer.elementAt(u);
        // A group of one is already sorted. Arrays.sort on objects is stable, so equal keys keep
        // their earlier relative order.
        if (currentSorting.length >= 2)
        {
          Arrays.sort(currentSorting);
        }

        // Except on the last field, sorted keys are split into runs of equal value; values 1,1,2
        // give groups [1,1] and [2]. Each key then gets the next field's value.
        if (j + 1 < fieldNames.size())
        {
          Vector temp = new Vector();
          SortKey sortKey_aux = (SortKey)currentSorting[0];
          temp.addElement(sortKey_aux);
          SortKey sortKey;
          //We populate the current container ordered and constructed
          //as an array of arrays having the keys that reference to each element
          for (int p=1;p<currentSorting.length;p++)
          {
            sortKey = (SortKey)currentSorting[p];
            if (sortKey.compareTo(sortKey_aux) == 0)
            {
              temp.addElement(sortKey);
            }
            else
            {
              nextContainer.addElement(temp.toArray());
              temp = new Vector();
              temp.addElement(sortKey);
              sortKey_aux = sortKey;
            }
          }
          // The last run is flushed here, since the loop only flushes on a change of value.
          nextContainer.addElement(temp.toArray());
          Integer position = (Integer)fieldDescriptorNames.get((String)fieldNames.elementAt(j + 1));
          if (position == null)
            throw new NoSuchFieldDescriptorException();
          int principalKey = position.intValue();
          int fieldType = getFieldDescriptorByPosition(principalKey).getType();
          Object[] sortSubVector;
          for (int t=0;t<nextContainer.size();t++)
          {
            sortSubVector = (Object[])nextContainer.elementAt(t);
            for (int i=0;i<sortSubVector.length;i++)
            {
              sortKey = (SortKey)sortSubVector[i];
              Field field = ((Element)elementsVector.elementAt(sortKey.position)).getFieldAt(principalKey);
              // Cleared first, so a null field does not keep the previous field's value.
              sortKey.value = null;
              if (!field.isNullValue())
              {
                if (fieldType == Field.INT)
                  sortKey.value = new Integer(field.getStringValue());

                if (fieldType == Field.LONG)
                sortKey.value = new Long(field.getStringValue());

                if (fieldType == Field.DOUBLE)
                sortKey.value = new Double(field.getStringValue());

                if (fieldType == Field.STRING)
                  sortKey.value = field.getStringValue();

                if (fieldType == Field.FLOAT)
                  sortKey.value = new Float(field.getStringValue());

                if (fieldType == Field.DATE)
                  sortKey.value = new Date(Long.parseLong(field.getStringValue()));
              }; //if

            } //for 3
          } //for 2
        } //if
      } //for 1
      //the last field sorts the groups in place, so they are kept
      if (j + 1 >= fieldNames.size())
      {
        // On the last field no groups were built and nextContainer is empty, so the groups sorted
        // in place are used instead.
        nextContainer = currentContainer;
      }
    } //for 0

    // Element objects are reused, not cloned. The new order is the groups concatenated.
    Vector old = elementsVector;
    Vector newElementsVector = new Vector();


    for (int u=0;u<nextContainer.size();u++)
    {
      Object[] sortSubVector = (Object[])nextContainer.elementAt(u);
      for (int i=0;i<sortSubVector.length;i++)
      {
        newElementsVector.addElement((old.elementAt(((SortKey)sortSubVector[i]).position)));
      }
    }

    elementsVector = newElementsVector;
    // Resets the cursor and drops the cached Element, which belonged to the old order.
    first();

  }

}
