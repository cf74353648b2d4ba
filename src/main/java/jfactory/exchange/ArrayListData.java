package jfactory.exchange;

import java.util.ArrayList;
import java.util.Iterator;

import jfactory.xml.XMLSerializer;
import jfactory.xml.XMLTextWriter;

/**
 * should contain objetc of the kind:
 * InfoAccessor or InfoSetAccessorPlus or ResultInfo or String or any other object
 * to be serialized using the <code>XMLSerializer</code>.<br>
 * automatically wrap the next types:
 * <ul>
 * <li>byte</li>
 * <li>short</li>
 * <li>int</li>
 * <li>long</li>
 * <li>float</li>
 * <li>double</li>
 * <li>char</li>
 * <li>boolean</li>
 * </ul>
 * when adding these types of object<br>
 * before adding them to the arraylist
 */
public class ArrayListData
   extends ArrayList
{
   /**
    * constructor of the class
    */
   public ArrayListData()
   {
      super();
   }
   /**
    * add an object to the arraylist
    */
public boolean add(byte object)
   {
      
      // These overloads match a primitive argument before add(Object) does, so the stored wrapper
      // follows the argument's static type: add('a') stores a Character, add(1) an Integer. Each
      // always returns true, as ArrayList.add does.
      super.add(new Byte(object));
      return true;
   }
   /**
    * add an object to the arraylist
    */
public boolean add(short object)
   {
      
      super.add(new Short(object));
      return true;
   }
   /**
    * add an object to the arraylist
    */
public boolean add(int object)
   {
      
      super.add(new Integer(object));
      return true;
   }
   /**
    * add an object to the arraylist
    */
public boolean add(long object)
   {
      
      super.add(new Long(object));
      return true;
   }
   /**
    * add an object to the arraylist
    */
public boolean add(float object)
   {
      
      super.add(new Float(object));
      return true;
   }
   /**
    * add an object to the arraylist
    */
public boolean add(double object)
   {
      super.add(new Double(object));
      return true;
   }
   /**
    * add an object to the arraylist
    */
public boolean add(char object)
   {
      
      super.add(new Character(object));
      return true;
   }
   /**
    * add an object to the arraylist
    */
public boolean add(boolean object)
   {
      
      super.add(new Boolean(object));
      return true;
   }
   
   /**
    * serialize the objects inside the arraylist
    * to a XML String format
    * @return data in XML format
    */
   public String toXML()
   {
   
      StringBuffer tmpBuffer=  new StringBuffer();
      Object bean=null ;
      for (Iterator itr=this.iterator(); itr.hasNext();)
      {
         
         bean= itr.next();
        
         // The checks run in this order, so an object that is both InfoAccessor and
         // InfoSetAccessorPlus is written by the first branch. Boxed primitives and null elements
         // fall through to XMLSerializer.objectToXML.
         if(bean instanceof InfoAccessor)
         {
             
            InfoAccessor info=(InfoAccessor) bean;
            tmpBuffer.append(info.toPlainXML());
            tmpBuffer.append("\n");
            
           
         }
         else if(bean instanceof InfoSetAccessorPlus)
         {
            
            InfoSetAccessorPlus info=(InfoSetAccessorPlus) bean;
            tmpBuffer.append(info.toPlainXML());
            tmpBuffer.append("\n");
            
         }
         else if(bean instanceof ResultInfo)
         {
            
            ResultInfo info=(ResultInfo) bean;
            // Unlike the other branches, no newline follows here, so the next element's XML starts
            // on the same line.
            tmpBuffer.append(info.toPlainXML());
            
         }
         else if(bean instanceof String)
       
         {
            // Every character below 32, including tab, newline and carriage return, becomes a
            // space before escaping; "a\tb\nc" becomes "a b c". replace swaps all copies of that
            // character at once, so later copies are already gone when the loop reaches them.
            String caracter=bean.toString();
            for(int i=0;i< caracter.length();i++)
            {
               if((int) caracter.charAt(i) <  32)
             
                  {
                  caracter=caracter.replace(caracter.charAt(i),' ');
                  }
            }
             // The text is escaped before it is wrapped, so markup characters in the string cannot
             // open or close elements.
             tmpBuffer.append("<StringData>").append(XMLTextWriter.escapeText(caracter)).append("</StringData>");
             tmpBuffer.append("\n");
            
         }
        
         else
         {
            tmpBuffer.append(XMLSerializer.objectToXML(bean));
            tmpBuffer.append("\n");
         }
       
      }
      
    
      // An empty list gives an empty string.
      return tmpBuffer.toString();
   }
   
   /**
    * @param rootNamespace
    * @param rootNamespacePrefix
    * @param rootNamespacePattern
    * serialize the objects inside the arraylist
    * to a XML String format
    * @return data in XML format
    */
   public String toXML(String rootNamespace, String rootNamespacePrefix, String rootNamespacePattern)
   {    
      StringBuffer tmpBuffer=  new StringBuffer();
      Object bean=null ;
      for (Iterator itr=this.iterator(); itr.hasNext();)
      {
         bean= itr.next();
        
         if(bean instanceof InfoAccessor)
         {
            InfoAccessor info=(InfoAccessor) bean;
            // The namespace arguments only reach InfoAccessor and InfoSetAccessorPlus elements.
            tmpBuffer.append(info.toPlainXML(rootNamespace,rootNamespacePrefix,rootNamespacePattern));
            tmpBuffer.append("\n");
         }
         else if(bean instanceof InfoSetAccessorPlus)
         {
            
            InfoSetAccessorPlus info=(InfoSetAccessorPlus) bean;
            tmpBuffer.append(info.toPlainXML(rootNamespace,rootNamespacePrefix,rootNamespacePattern));
            tmpBuffer.append("\n");
         }
         else if(bean instanceof ResultInfo)
         {
            ResultInfo info=(ResultInfo) bean;
            // ResultInfo is always written without the namespace arguments.
            tmpBuffer.append(info.toPlainXML());
            tmpBuffer.append("\n");
         }
         else if(bean instanceof String)
         {
            
            // Same control-character replacement as in toXML().
            String caracter=bean.toString();
            for(int i=0;i< caracter.length();i++)
            {    
               if((int) caracter.charAt(i) <  32) {
                  caracter=caracter.replace(caracter.charAt(i),' ');
               }
            }
            
            tmpBuffer.append("<StringData>").append(XMLTextWriter.escapeText(caracter)).append("</StringData>");
            tmpBuffer.append("\n");
         }
         else
         {
            tmpBuffer.append(XMLSerializer.objectToXML(bean));
            tmpBuffer.append("\n");
         }
      }
      return tmpBuffer.toString();
   }
   
   /**
    * @param complexNamespace
    * @param complexNamespacePrefix
    * @param complexNamespacePattern
    * @param rootNamespace
    * @param rootNamespacePrefix
    * serialize the objects inside the arraylist
    * to a XML String format
    * @return data in XML format
    */
   public String toXML(String complexNamespace, String complexNamespacePrefix, String complexNamespacePattern , String rootNamespace, String rootNamespacePrefix)
   {    
      StringBuffer tmpBuffer=  new StringBuffer();
      Object bean=null ;
      for (Iterator itr=this.iterator(); itr.hasNext();)
      {
         bean= itr.next();
        
         if(bean instanceof InfoAccessor)
         {
            InfoAccessor info=(InfoAccessor) bean;
            // The five namespace arguments are passed on in the order this method receives them.
            tmpBuffer.append(info.toPlainXML(complexNamespace,complexNamespacePrefix,complexNamespacePattern , rootNamespace, rootNamespacePrefix));
            tmpBuffer.append("\n");
         }
         else if(bean instanceof InfoSetAccessorPlus)
         {
            
            InfoSetAccessorPlus info=(InfoSetAccessorPlus) bean;
            tmpBuffer.append(info.toPlainXML(complexNamespace,complexNamespacePrefix,complexNamespacePattern , rootNamespace, rootNamespacePrefix));
            tmpBuffer.append("\n");
         }
         else if(bean instanceof ResultInfo)
         {
            ResultInfo info=(ResultInfo) bean;
            // ResultInfo ignores all five namespace arguments here as well.
            tmpBuffer.append(info.toPlainXML());
            tmpBuffer.append("\n");
         }
         else if(bean instanceof String)
         {
            
            String caracter=bean.toString();
            for(int i=0;i< caracter.length();i++)
            {    
               if((int) caracter.charAt(i) <  32) {
                  caracter=caracter.replace(caracter.charAt(i),' ');
               }
            }
            
            tmpBuffer.append("<StringData>").append(XMLTextWriter.escapeText(caracter)).append("</StringData>");
            tmpBuffer.append("\n");
         }
         else
         {
            tmpBuffer.append(XMLSerializer.objectToXML(bean));
            tmpBuffer.append("\n");
         }
      }
      return tmpBuffer.toString();
   }
}
