package jfactory.exchange;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Esta clase es una subclase de la clase DataSet.
 * La unica diferencia es que esta preparada para ser usada por los MC, incluyendo datos de
 * resultado de las transacciones.
 * Para mas informacion, visitar la clase DataSet.
*/

public class MCDataSet extends DataSet {
  /**
   * Indica si la última tarea realizada por un MC se realizó correctamente o no.
   */
  private boolean error;
  /**
   * Definición de modo de action.
   * Permite definir diferentes actions dependiendo de la situación sobrevenida y
   * el valor obtenido después de realizar la action.
   */
  private String subCode;
  /**
   * Posibilita enviar en el campo error un texto descriptivo del valor obtenido.
   */
  private String message;
  /**
   * Número de datos de la consulta.
   */
  private int numTotalData;
  /**
   * Importe de referencia en la última tarea.
   */
  private double referenceAmount;
  /**
   * Indica si hay mas datos para obtener.
   */
  private boolean moreData;

  /**
   * Define el error resultante una tarea.
   * @param errorI      Booleano en el que se indica si se ha realizado con éxito o no la tarea.
   */
  public void setError(boolean errorI) {
    error=errorI;
  }
  /**
   * Define el número de datos obtenidos en la consulta.
   * @param numTotalDataI   Integer con el número total de datos obtenidos.
   */
  public void setNumTotalData(int numTotalDataI) {
    numTotalData=numTotalDataI;
  }

  /**
   * Define la action que desea enviarse.
   * @param subCodeI      String con la action a enviarse.
   */
  public void setSubCode(String subCodeI) {
    subCode=subCodeI;
  }

  /**
   * Define el mensaje de contenido de error.
   * @param messageI      String con un mensaje descriptivo del error.
   */
  public void setMessage(String messageI) {
    message=messageI;
  }

  /**
   * Define un importe de referencia de la última tarea realizada.
   * @param referenceAmountI   Double que establece el inporte de referencia.
   */
  public void setReferenceAmount(double referenceAmountI) {
    referenceAmount=referenceAmountI;
  }

  /**
   * Indica si existen más datos a obtener.
   * @param moreDataI     Valor booleano que define si hay más datos o no.
   */
  public void setMoreData(boolean moreDataI) {
    moreData=moreDataI;
  }

  /**
   * Obtiene el booleano de la ultima tarea.
   * @return   boolean: Si es true es que hubo algún error en la última tarea.
   */
  public boolean isError() {
    return error;
  }

  /**
   * Obtener el valor del SubCode.
   * @return      String con el valor definido como SubCode o null si no hay definido.
   */
  public String getSubCode() {
    return subCode;
  }

  /**
   * Obtiene el número de datos obtenidos en la última consulta lanzada.
   * @return      Integer: valor del número de datos devueltos en la ultima consulta.
   */
  public int getNumTotalData() {
    return numTotalData;
  }

  /**
   * Obtiene el mensaje definido como error.
   * @return      String con el valor definido como error o null si no hay definido error.
   */
  public String getMessage() {
    return message;
  }

  /**
   * Obtener el valor de referencia  de la ultima tarea.
   * @return      double: Double definido como referencia.
   */
  public double getReferenceAmount() {
    return referenceAmount;
  }

  /**
   * Determina si existen más datos a la espera de ser obtenidos.
   * @return      boolean que indica si hay más datos a la espera o no.
   */
  public boolean hasMoreData() {
    return moreData;
  }

  /**
   * Genera un clone de la clase.
   * @return Object:   Clon de la clase. Hay que usar casting.
   */

  public Object clone() {
    // Builds a new instance instead of calling super.clone(). Every field descriptor and element
    // is cloned, so the copy shares neither with this set. The subCode and message strings are
    // shared, which is harmless because strings are immutable.
    MCDataSet tempMC=new MCDataSet();
    tempMC.numElements=this.numElements;
    tempMC.numFieldDescriptors=this.numFieldDescriptors;
    tempMC.established=this.established;
    tempMC.fieldDescriptorNames=new Hashtable();
    tempMC.fieldDescriptorVector=new Vector();

    // The name-to-position map is rebuilt from the cloned descriptors, so lookups by name on the
    // copy resolve into the copy's own vector.
    for(int i=0; i< this.numFieldDescriptors; i++) {
      FieldDescriptor tempDescriptor=(FieldDescriptor)this.fieldDescriptorVector.elementAt(i);
      tempMC.fieldDescriptorVector.addElement(tempDescriptor.clone());
      tempMC.fieldDescriptorNames.put(tempDescriptor.getName(), new Integer(i));
    }

    tempMC.elementsVector=new Vector();
    for(int i=0; i< this.numElements; i++) {
      tempMC.elementsVector.addElement(((Element)this.elementsVector.elementAt(i)).clone());
    }

    // The cursor position is kept, but currentElement is left null rather than pointing at an
    // element of this set.
    tempMC.cursor=this.cursor;
    tempMC.currentElement=null;

    tempMC.error=this.error;

    if(this.subCode!=null)
      tempMC.subCode=this.subCode;

    if(this.message!=null)
      tempMC.message=this.message;

    tempMC.moreData=this.moreData;
    tempMC.numTotalData=this.numTotalData;
    tempMC.referenceAmount=this.referenceAmount;

    return tempMC;
  }

  /**
   * Define un subconjunto.
   *
   * Nos devuelve un clon del DataSet desde el índice especificado (first)
   * hasta el especificado(last)
   * @param first   El índice del primero Elemento.
   * @param last    El índice del último Elemento.
   * @return DataSet:   El subconjunto del DataSet
   * @throws DataSetException Posibles excepciones: DataSetNotEstablishedException si no se
   * ha definido ningún DataSetDescriptor, o IndexOutDataSetException si los índices está fuera de rango.
   */

  public DataSet subset(int first, int last) throws DataSetException {
    // Comprueba si se ha establecido el esqueleto
    if(!this.established)
      throw new DataSetNotEstablishedException();
    // Comprueba si los indices first y last estan en el rango especificado y si last>first
    if(!(last >=first) || !(first >= 0) || !(last >= 0) || !(first <=this.numElements-1) || !(last <=this.numElements-1))
      throw new IndexOutDataSetException();
    // Se clona this.
    int i;
    // The validation above rejects every call on an empty set, because numElements-1 is then -1.
    MCDataSet tempMC=new MCDataSet();
    // Both ends are inclusive. For example, first=2 and last=4 give 3 elements: indices 2, 3 and
    // 4.
    tempMC.numElements=last-first+1;
    tempMC.numFieldDescriptors=this.numFieldDescriptors;
    tempMC.established=this.established;

    tempMC.fieldDescriptorNames=new Hashtable();
    tempMC.fieldDescriptorVector=new Vector();

    for(i=0; i< this.numFieldDescriptors; i++) {
      FieldDescriptor tempDescriptor=(FieldDescriptor)this.fieldDescriptorVector.elementAt(i);
      tempMC.fieldDescriptorVector.addElement(tempDescriptor.clone());
      tempMC.fieldDescriptorNames.put(tempDescriptor.getName(), new Integer(i));
    }

    tempMC.elementsVector=new Vector();
    for(i=first; i< last+1; i++) {
      tempMC.elementsVector.addElement(((Element)this.elementsVector.elementAt(i)).clone());
    }

    // The subset starts with its own cursor at 0, whatever this set's cursor was.
    tempMC.cursor=0;
    tempMC.currentElement=null;

    tempMC.error=this.error;

    if(this.subCode!=null)
      tempMC.subCode=this.subCode;

    if(this.message!=null)
      tempMC.message=this.message;

    // moreData is true only when elements remain after last. With 10 elements, last=4 gives true
    // and last=9 gives false.
    if(last+1 < this.numElements)
      tempMC.moreData=true;
    else
      tempMC.moreData=false;

    // numTotalData is the size of the source set, not of the subset. For a subset 2..4 of 10
    // elements it is 10, while numElements is 3.
    tempMC.numTotalData=this.numElements;
    tempMC.referenceAmount=this.referenceAmount;

    return tempMC;
  }
  /**
   * Crea un MCDataSet a partir de un Info SA.
   * Códigos de tipo del FieldDescriptor: 0 String, 1 int, 2 long, 3 double, 4 boolean,
   * 5 float, 6 Date, 7 DataSet (Info o InfoSet).
   * @param dataSA Object con el Info SA con los datos fuente.
   * @param names  Array de String con las cadenas que se utilizaran para llenar el campo label del FieldDescriptor.
   * @return MCDataset del Info SA con los datos en el DataSet.
   */
  public static MCDataSet convertInfoToDataSet(Object dataSA, String names []) throws DataSetException {
    // Builds a one-element MCDataSet by reflection. Each declared getter except getResultInfo
    // becomes a field named after the getter without "get", with its first letter lowercased
    // (getAmount gives amount). A null dataSA throws NullPointerException here.
    MCDataSet dataSAO = new MCDataSet();
    Class dataClass = dataSA.getClass();
    int i;

    String className = dataClass.getName();

    // This check must come before the name check, because "ResultInfo" itself ends in "Info".
    // Otherwise its getters would be turned into fields. A ResultInfo yields a set with no
    // descriptors and no element, carrying only error, subCode and message.
    if(dataSA instanceof ResultInfo) {
      dataSAO.setError(((ResultInfo)dataSA).getError());
      dataSAO.setSubCode(((ResultInfo)dataSA).getSubCode());
      dataSAO.setMessage(((ResultInfo)dataSA).getMessage());
      return dataSAO;
    }
    else if(!className.substring(className.length() - 4).equals("Info"))
      throw new DataSetErrorInConversionException("Object isn't a Info SA.");
    else {
      // getDeclaredMethods returns only methods declared on this class, not inherited ones. It
      // returns them in no particular order, so field order follows whatever order reflection
      // gives.
      Method []methods = dataClass.getDeclaredMethods();

      // names is indexed by position among accepted getters, not by method index. A null array
      // gives null labels. An array shorter than the number of accepted getters throws
      // ArrayIndexOutOfBoundsException.
      if(names == null) names = new String[methods.length];

      // These arrays are sized for every declared method, but only the first posToStore entries
      // are filled and used.
      String fieldNames[] = new String[methods.length];
      String typeNames[] = new String[methods.length];
      Method meth[] = new Method[methods.length];
      int posToStore = 0;

      for(i=0;i<methods.length;i++) {
        String methodName = methods[i].getName();
        if(methodName.substring(0,3).equals("get"))
          if(methodName.equals("getResultInfo")) {
            // The nested ResultInfo fills error, subCode and message instead of becoming a field.
            // Any failure, including a null return, is swallowed and leaves those values unset.
            try {
              ResultInfo resultInfo = (ResultInfo)methods[i].invoke(dataSA);
              dataSAO.setError(resultInfo.getError());
              dataSAO.setSubCode(resultInfo.getSubCode());
              dataSAO.setMessage(resultInfo.getMessage());
            } catch(Exception e) {
              // DataSet error in assign
            }
          } else {
            String aux = methods[i].getName().substring(3);
            fieldNames[posToStore] = aux.substring(0,1).toLowerCase() + aux.substring(1);
            meth[posToStore] = methods[i];
            // Primitives report their names ("int", "long"). Wrapper types such as
            // java.lang.Integer match none of the branches and throw.
            typeNames[posToStore] = methods[i].getReturnType().getName();
            if(typeNames[posToStore].equals("int"))
              dataSAO.addFieldDescriptor(new FieldDescriptor(fieldNames[posToStore],names[posToStore],Field.INT));
            else if(typeNames[posToStore].equals("java.lang.String"))
              dataSAO.addFieldDescriptor(new FieldDescriptor(fieldNames[posToStore],names[posToStore],Field.STRING));
            else if(typeNames[posToStore].equals("long"))
              dataSAO.addFieldDescriptor(new FieldDescriptor(fieldNames[posToStore],names[posToStore],Field.LONG));
            else if(typeNames[posToStore].equals("double"))
              dataSAO.addFieldDescriptor(new FieldDescriptor(fieldNames[posToStore],names[posToStore],Field.DOUBLE));
            else if(typeNames[posToStore].equals("boolean"))
              dataSAO.addFieldDescriptor(new FieldDescriptor(fieldNames[posToStore],names[posToStore],Field.BOOLEAN));
            else if(typeNames[posToStore].equals("float"))
              dataSAO.addFieldDescriptor(new FieldDescriptor(fieldNames[posToStore],names[posToStore],Field.FLOAT));
            else if(typeNames[posToStore].equals("java.util.Date"))
              dataSAO.addFieldDescriptor(new FieldDescriptor(fieldNames[posToStore],names[posToStore],Field.DATE));
            else if(typeNames[posToStore].substring(typeNames[posToStore].length() - 4).equals("Info"))
              dataSAO.addFieldDescriptor(new FieldDescriptor(fieldNames[posToStore],names[posToStore],Field.DATASET));
            else if(typeNames[posToStore].substring(typeNames[posToStore].length() - 7).equals("InfoSet"))
              dataSAO.addFieldDescriptor(new FieldDescriptor(fieldNames[posToStore],names[posToStore],Field.DATASET));
            else
              throw new DataSetErrorInConversionException("Type not allowed in a Info SA.");
            posToStore++;
          }
      }

      int numFieldsDS = posToStore;

      // The single element that holds the object's values is created only after every descriptor
      // has been added.
      dataSAO.newElement();

      for(i=0;i<numFieldsDS;i++) {
        Object outVal = null;
        try {
          outVal = meth[i].invoke(dataSA);
        } catch(Exception e) {
          throw new DataSetErrorInConversionException(e.getMessage());
        }
        // A null getter result leaves the field unset. A Date is stored as a Date, and nested Info
        // and InfoSet values are converted recursively with null labels. Everything else is stored
        // through toString(), so a double 1.5 becomes "1.5".
        if(outVal != null) {
          if(typeNames[i].equals("java.util.Date"))
            dataSAO.getFieldByName(fieldNames[i]).setValue((Date)outVal);
          else if((typeNames[i].length()>4) && (typeNames[i].substring(typeNames[i].length() - 4).equals("Info")))
            dataSAO.getFieldByName(fieldNames[i]).setDataSet(convertInfoToDataSet(outVal, null));
          else if((typeNames[i].length()>7) && (typeNames[i].substring(typeNames[i].length() - 7).equals("InfoSet")))
            dataSAO.getFieldByName(fieldNames[i]).setDataSet(convertInfoSetToDataSet(outVal, null));
          else
            dataSAO.getFieldByName(fieldNames[i]).setValue(outVal.toString());
        }
      }
    }
    return dataSAO;
  }
  /**
   * Crea un MCDataSet a partir de un InfoSet SA.
   * @param dataSA Object con el InfoSet SA con los datos fuente.
   * @param names  Array de String con las cadenas que se utilizaran para llenar el campo label del FieldDescriptor.
   * @return MCDataset del InfoSet SA con los datos en el DataSet.
   */
  public static MCDataSet convertInfoSetToDataSet(Object dataSA, String names []) throws DataSetException {
    // Adds one element for each item of each Vector getter on a class whose name ends in
    // "InfoSet". Any other getter except getResultInfo makes the conversion fail. Empty vectors
    // are skipped and add neither descriptors nor elements.
    MCDataSet dataSAO = new MCDataSet();
    int  i,j,k;
    Object outVal = null;

    Class dataClass = dataSA.getClass();

    String className = dataClass.getName();

    if(!className.substring(className.length() - 7).equals("InfoSet")) {
      throw new DataSetErrorInConversionException("Object isn't a Info SA.");
    } else {
      Method []methods = dataClass.getDeclaredMethods();

      for(i=0;i<methods.length;i++) {
        if(methods[i].getName().substring(0,3).equals("get")) {
          if (methods[i].getName().equals("getResultInfo")) {
            try {
              ResultInfo resultInfo = (ResultInfo)methods[i].invoke(dataSA);
              dataSAO.setError(resultInfo.getError());
              dataSAO.setSubCode(resultInfo.getSubCode());
              dataSAO.setMessage(resultInfo.getMessage());
            } catch(Exception e) {
              // DataSet error in assign
            }
          } else {
            if(methods[i].getReturnType().getName().equals("java.util.Vector")) {
              Vector vectorToStore = null;
              try {
                vectorToStore = (Vector)methods[i].invoke(dataSA);
              } catch(Exception e) {
                throw new DataSetErrorInConversionException(e.getMessage());
              }
              if(vectorToStore.size() > 0) {
                Class elementClass = vectorToStore.elementAt(0).getClass();
                String elementClassName = elementClass.getName();
                // The field layout is taken from the first item's class, which must end in "Info".
                if(elementClassName.substring(elementClassName.length() - 4).equals("Info")) {
                  Method []elementMethods=elementClass.getDeclaredMethods();

                  // Descriptors from every non-empty Vector getter are added to the same data set,
                  // so several such getters mix their fields into one descriptor set.
                  if(names == null) names = new String[elementMethods.length];

                  String fieldNames[] = new String[elementMethods.length];
                  String typeNames[] = new String[elementMethods.length];
                  Method meth[] = new Method[elementMethods.length];
                  int posToStore = 0;

                  for(j=0;j<elementMethods.length;j++) {
                    String methodName = elementMethods[j].getName();
                    if(methodName.substring(0,3).equals("get"))
                      if(!methodName.equals("getResultInfo")) {
                        String aux = elementMethods[j].getName().substring(3);
                        fieldNames[posToStore] = aux.substring(0,1).toLowerCase() + aux.substring(1);
                        meth[posToStore] = elementMethods[j];
                        typeNames[posToStore] = elementMethods[j].getReturnType().getName();
                        if(typeNames[posToStore].equals("int"))
                          dataSAO.addFieldDescriptor(new FieldDescriptor(fieldNames[posToStore],names[posToStore],Field.INT));
                        else if(typeNames[posToStore].equals("java.lang.String"))
                          dataSAO.addFieldDescriptor(new FieldDescriptor(fieldNames[posToStore],names[posToStore],Field.STRING));
                        else if(typeNames[posToStore].equals("long"))
                          dataSAO.addFieldDescriptor(new FieldDescriptor(fieldNames[posToStore],names[posToStore],Field.LONG));
                        else if(typeNames[posToStore].equals("double"))
                          dataSAO.addFieldDescriptor(new FieldDescriptor(fieldNames[posToStore],names[posToStore],Field.DOUBLE));
                        else if(typeNames[posToStore].equals("boolean"))
                          dataSAO.addFieldDescriptor(new FieldDescriptor(fieldNames[posToStore],names[posToStore],Field.BOOLEAN));
                        else if(typeNames[posToStore].equals("float"))
                          dataSAO.addFieldDescriptor(new FieldDescriptor(fieldNames[posToStore],names[posToStore],Field.FLOAT));
                        else if(typeNames[posToStore].equals("java.util.Date"))
                          dataSAO.addFieldDescriptor(new FieldDescriptor(fieldNames[posToStore],names[posToStore],Field.DATE));
                        else if(typeNames[posToStore].substring(typeNames[posToStore].length() - 4).equals("Info"))
                          dataSAO.addFieldDescriptor(new FieldDescriptor(fieldNames[posToStore],names[posToStore],Field.DATASET));
                        else if(typeNames[posToStore].substring(typeNames[posToStore].length() - 7).equals("InfoSet"))
                          dataSAO.addFieldDescriptor(new FieldDescriptor(fieldNames[posToStore],names[posToStore],Field.DATASET));
                        else
                          throw new DataSetErrorInConversionException("Type not allowed in a Info SA of a InfoSet SA.");
                        posToStore++;
                      }
                  }

                  int numFieldsDS = posToStore;

                  for(j = 0; j< vectorToStore.size(); j++) {
                    Object elementData = vectorToStore.elementAt(j);
                    // The match is on the exact class name, so a subclass of the first item's
                    // class is rejected too.
                    if(!elementData.getClass().getName().equals(elementClassName)) {
                      throw new DataSetErrorInConversionException("Types aren't equals in the Vector of the InfoSet SA.");
                    } else {
                      // Each vector item becomes its own element, filled by the same rules as in
                      // convertInfoToDataSet.
                      dataSAO.newElement();

                      for(k=0;k<numFieldsDS;k++) {
                        try {
                          outVal = meth[k].invoke(elementData);
                        } catch(Exception e) {
                          throw new DataSetErrorInConversionException(e.getMessage());
                        }
                        if(outVal != null) {
                          if(typeNames[k].equals("java.util.Date"))
                            dataSAO.getFieldByName(fieldNames[k]).setValue((Date)outVal);
                          else if((typeNames[k].length()>4) && (typeNames[k].substring(typeNames[k].length() - 4).equals("Info")))
                            dataSAO.getFieldByName(fieldNames[k]).setDataSet(convertInfoToDataSet(outVal, null));
                          else if((typeNames[k].length()>7) && (typeNames[k].substring(typeNames[k].length() - 7).equals("InfoSet")))
                            dataSAO.getFieldByName(fieldNames[k]).setDataSet(convertInfoSetToDataSet(outVal, null));
                          else
                            dataSAO.getFieldByName(fieldNames[k]).setValue(outVal.toString());
                        }
                      }
                    }
                  }
                } else {
                  throw new DataSetErrorInConversionException("Type not allowed in a vector of an InfoSet SA.");
                }
              }
            } else {
              throw new DataSetErrorInConversionException("Type not allowed in a InfoSet SA.");
            }
          }
        }
      }
    }

    return dataSAO;
  }
}
