package jfactory.exchange;

/**
 * holds a file name, its version and an associated object
 */
public class CompilableFileInfo
{
   /**
    * Null until a version is set; getVersion then reports 0 and getVersionObject returns null.
    */
   private Long version;
   private String fileName;
   private Object object;
   /**
    * @param inValue
    * assign the value to the private instance variable
    * version
    */
   public void setVersion(long inValue)
   {
      version=new Long(inValue);
   }
   /**
    * @param inValue
    * assign the value to the private instance variable
    * version
    */
   public void setVersionObject(Long inValue)
   {
      version=inValue;
   }
   /**
    * @return
    * get the actual value contained by version or 0 (zero)
    * if nothing is found on the instance variable
    */
   public long getVersion()
   {
      if(version==null)
      {
         return 0;
      }
      else
      {
         return version.longValue();
      }
   }
   /**
    * get the <code>object</code>
    * @return
    * the object contained by version
    */
   public Long getVersionObject()
   {
      // Returns null when no version was set, unlike getVersion, which gives 0.
      return version;
   }
   /**
    * @param inFileName
    * assign <code>inFileName</code> to fileName
    */
   public void setFileName(String inFileName)
   {
      fileName=inFileName;
   }
   /**
    * @param inFileName
    * assign <code>inFileName</code> to fileName
    */
   public void setFileNameObject(String inFileName)
   {
      // Writes the same field as setFileName; both setter pairs and both getters share fileName.
      fileName=inFileName;
   }
   /**
    * get the <b>fileName instance variable</b>
    * @return
    * the actual value of fileName instance variable
    */
   public String getFileName()
   {
      return fileName;
   }
   /**
    * get the <b>fileName instance variable</b>
    * @return
    * the actual value of fileName instance variable
    */
   public String getFileNameObject()
   {
      return fileName;
   }
   /**
    * @param inObject
    * the data to be assigned to object
    */
   public void setObject(Object inObject)
   {
      // The reference is kept as given, so later changes to the passed object show through
      // getObject.
      object=inObject;
   }
   /**
    * @return
    * the actual object 
    */
   public Object getObject()
   {
      return object;
   }
}
