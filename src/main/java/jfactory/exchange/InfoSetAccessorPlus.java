package jfactory.exchange;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import jfactory.xml.DOMParser;
import jfactory.xml.XMLSerializer;
import jfactory.xml.XMLTextWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * This class implements the basic functions of the ResultInformation interface and the mechanism for
 * build an collection of objects.
 */
public class InfoSetAccessorPlus implements ResultInformation, Cloneable, Serializable{

    /** Constant to indicate descendent order */
    public static final int DESC = -1;

    /** Constant to indicate ascendent order */
    public static final int ASC = 1;
    private ResultInfo resultInfo;
    private ArrayList arrayList;
    private Class clazz;
    private String className;
    private String simpleName;

    /**
     * simpleName is the runtime class name without its package, e.g. "a.b.FooSet" gives "FooSet".
     * It names the root XML element and, minus its last three characters, the item elements.
     */
    public InfoSetAccessorPlus() {
        clazz = this.getClass();
        className = clazz.getName();
        int idx = className.lastIndexOf(".");
        simpleName = (idx<0)?className:className.substring(idx+1);
    }

    public InfoSetAccessorPlus(ArrayList a) {
        this();
        this.arrayList = a;
    }

    public void setResultInfo(ResultInfo r) {
        this.resultInfo = r;
    }

    public ResultInfo getResultInfo() {
        return this.resultInfo;
    }

    public void setArrayList(ArrayList a) {
        this.arrayList = a;
    }

    public ArrayList getArrayList() {
        return this.arrayList;
    }


    /**
     * Returns a sublist of the arrayList  with the classname specified.
     * @param className the className of the objects we're looking for
     * @return a list with the list of objects required.
     */
    public ArrayList getInfoArrayList(String className) {
        // Returns null when className or the list is null, and an empty list when nothing matches.
        // Elements must not be null.
        ArrayList res = null;
		if ((className != null) && (this.arrayList != null)) {
            res = new ArrayList();
			for (int i=0; i < this.arrayList.size(); i++) {
                Object o = this.arrayList.get(i);
                String myClassName = o.getClass().getName();
				// A match on either the fully qualified or the unqualified class name counts. Both
				// names are trimmed, so " Foo " matches an element of class a.b.Foo.
				if (className.trim().equals(myClassName.trim())) {
                    res.add(o);
                } else {
                    int idx = myClassName.lastIndexOf(".");
                    if (idx>=0)
                        myClassName = myClassName.substring(idx+1);
                    if (className.trim().equals(myClassName.trim())) {
                        res.add(o);
                    }
                }
			}
		}
        return res;
    }

    /**
     * Returns the first object found in the arrayList  with the classname specified.
     * @param className the className of the object we're looking for
     * @return the object found.
     */
    public ResultInformation getInfoFromArrayList(String className) {
		// Returns the first match in list order, or null. A matching element must implement
		// ResultInformation or the cast fails.
		if ((className != null) && (this.arrayList != null)) {
			for (int i=0; i < this.arrayList.size(); i++) {
                Object o = this.arrayList.get(i);
                String myClassName = o.getClass().getName();
				if (className.trim().equals(myClassName.trim())) {
                    return (ResultInformation)o;
                } else {
                    int idx = myClassName.lastIndexOf(".");
                    if (idx>=0)
                        myClassName = myClassName.substring(idx+1);
                    if (className.trim().equals(myClassName.trim())) {
                        return (ResultInformation)o;
                    }
                }
			}
		}
        return null;
    }


    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString()).append(" [");
        // getDeclaredMethods lists only methods declared in the runtime class, so the list and
        // ResultInfo are appended separately below.
        Method[] m = clazz.getDeclaredMethods();
        String tmp;
        for (int i=0; i<m.length; i++) {
            tmp = m[i].getName();
            if (tmp.substring(0,3).equals("get")) {
                tmp = tmp.substring(3);
                sb.append(tmp.substring(0,1).toLowerCase()).append(tmp.substring(1)).append(": ");
                try {
                    // Getters are called with no arguments; any getter that needs arguments or
                    // throws leaves just its label and the separator.
                    Object o = m[i].invoke(this);
                    if (o != null) {
                        sb.append(o.toString());
                    } else {
                        sb.append("null");
                    }
                } catch (Exception e) {
                    // ignore
                }
                sb.append(", ");
            }
        }

        if (this.arrayList != null) {
            Iterator it = arrayList.iterator();
            sb.append("ArrayList: [");
            while (it.hasNext()) {
                sb.append("\n[").append(it.next().toString()).append("]");
            }
            sb.append("]");
        } else {
            sb.append("ArrayList: null");
        }

        if (resultInfo != null) {
            sb.append(" [ResultInfo: [").append(resultInfo.toString()).append("]]");
        } else {
            sb.append(" [ResultInfo: null]]");
        }

        return sb.toString();
    }

    /**
     * This method returns a String object with a comma-separated headers representation.
     * It is based on the class name to extract the headers thru reflection.
     *
     * @param separator the field separator.
     * @return a String object with a comma-separated headers representation.
     */
    public String headersToCSV(String separator) {
        StringBuffer myResult = new StringBuffer();
        String myMethod;
        // Drops the last three characters of the runtime class name, e.g. "a.b.FooSet" gives
        // "a.b.Foo". If that class cannot be loaded, the result is "".
        String myClass = this.className.substring(0,this.className.length()-3);
        try {
            Class c = Class.forName(myClass);
            Method[] m = c.getDeclaredMethods();
            for (int i=0; i< m.length; i++) {
                myMethod = m[i].getName();
                // Only get<Name>Object getters count, so "getNameObject" gives "Name". A separator
                // follows every header, including the last.
                if ((myMethod.length() > 6) && (myMethod.substring(0,3).equals("get")) && (myMethod.substring(myMethod.length()-6).equals("Object"))) {
                    myResult.append(myMethod.substring(3,myMethod.length()-6));
                    myResult.append(separator);
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return myResult.toString();
    }

    /**
     * This method returns a String object with a comma-separated values representation.
     *
     * @param separator the field separator.
     * @param separatorLine the line separator.
     * @return a String object with a comma-separated values representation.
     */
    public String toCSV(String separator, String separatorLine) {
        // One row per InfoAccessor element, each followed by separatorLine; a null list gives "".
        StringBuffer myResult = new StringBuffer();
        if (arrayList != null) {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                InfoAccessor myInfo = (InfoAccessor)it.next();
                myResult.append(myInfo.toCSV(separator));
                myResult.append(separatorLine);
            }
        }
        return myResult.toString();
    }

    /**
     * This method return a XML code with an InfoSetAccessorPlus object.
     *
     * @return a XML code with an InfoSetAccessorPlus object.
     */
    public String toXML() {
        StringBuffer myResult = new StringBuffer();
        Method[] m = clazz.getDeclaredMethods();
        // Elements are written between the <simpleName> tags with ResultInfo last; every element
        // must be an InfoAccessor.
        myResult.append("<").append(simpleName).append(">\n");
        if (arrayList != null) {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                InfoAccessor obj = (InfoAccessor)it.next();
                myResult.append(obj.toXML());
                myResult.append("\n");
            }
        }
        if (resultInfo != null)
            myResult.append(resultInfo.toXML());
        myResult.append("</").append(simpleName).append(">\n");
        return myResult.toString();
    }

    /**
     * This method receive a XML code and set the values of this object.
     *
     * @param xmlString the XML string
     * @throws Exception if an error occurs.
     */
    public void fromXML(String xmlString) throws Exception {
        DOMParser parser = new DOMParser();
        parser.parse(new InputSource(new StringReader(xmlString)));
        // Only the first element named simpleName anywhere in the document is read; if there is
        // none, this object is left unchanged.
        Element el = (Element) parser.getDocument().getElementsByTagName(simpleName).item(0);
		Object[] myParams = new Object[1];
		// The item class is loaded before the root element is checked, so an item class that
		// cannot be loaded throws even for XML that lacks the root element.
		Class myClass = Class.forName(this.className.substring(0,this.className.length()-3));
        if (el != null) {
            // Item elements use simpleName minus its last three characters, e.g. "FooSet" gives
            // "Foo". getElementsByTagName searches all descendants, so items nested at any depth
            // are picked up.
            NodeList children = el.getElementsByTagName(simpleName.substring(0,simpleName.length()-3));
            if (children != null) {
                // The existing list is replaced, not appended to.
                this.arrayList = new ArrayList();
                for (int i=0; i<children.getLength(); i++) {
                    // The first public constructor of the item class is called with no arguments,
                    // so that constructor must take none.
                    InfoAccessor obj = (InfoAccessor)myClass.getConstructors()[0].newInstance();
                    obj.fromXML(XMLTextWriter.toString(children.item(i)));
                    arrayList.add(obj);
                }
                // resultInfo is replaced only when a ResultInfo element is found; otherwise the
                // previous value stays.
                children = el.getElementsByTagName("ResultInfo");
                if (children != null) {
                    Node n = children.item(0);
                    if (n != null) {
                        this.resultInfo = new ResultInfo();
                        this.resultInfo.fromXML(XMLTextWriter.toString(n));
                    }
                }
            }
        }
    }

    /**
     * This method creates a shallow copy of the InfoSetAccessorPlus from which is called;
     * the ArrayList object is not cloned.
     *
     * @return A InfoSetAccessorPlus object with the same data we have in the instance
     */
    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Extract a InfoSetAccessorPlus object from the existing one. Same as the substring for String object
     *
     * @param startIdx Start position
     * @param endIdx End position (inclusive)
     * @return InfoSetAccessorPlus subset
     */
    public InfoSetAccessorPlus subset(int startIdx, int endIdx) {
        InfoSetAccessorPlus result = (InfoSetAccessorPlus) this.clone();
        ArrayList res = new ArrayList();
        // endIdx is inclusive, so subset(2, 4) copies three elements. The list must be non-null
        // with both indexes inside it.
        for (int i=startIdx; i<endIdx+1; i++) {
            res.add(this.arrayList.get(i));
        }
        result.setResultInfo(this.resultInfo);
        result.setArrayList(res);
        return result;
    }

    /**
     * This method returns a String array with the headers.
     * It is based on the class name to extract the headers thru reflection.
     *
     * @return a String array with the headers.
     */
    public String[] headersToStringArray() {
        ArrayList al = new ArrayList();
        String myMethod;
        String myClass = this.className.substring(0,this.className.length()-3);
        try {
            Class c = Class.forName(myClass);
            Method[] m = c.getDeclaredMethods();
            for (int i=0; i< m.length; i++) {
                myMethod = m[i].getName();
                if ((myMethod.length() > 6) && (myMethod.substring(0,3).equals("get")) && (myMethod.substring(myMethod.length()-6).equals("Object"))) {
                    String tmp = myMethod.substring(3,myMethod.length()-6);
                    // The first letter is lowercased, so "getNameObject" gives "name".
                    tmp = new StringBuffer(tmp.substring(0,1).toLowerCase()).append(tmp.substring(1)).toString();
                    al.add(tmp);
                }
            }
        } catch (Exception e) {
            // ignore
        }
        String res[] = new String[al.size()];
        for (int i=0; i<al.size(); i++) {
            res[i] = al.get(i).toString();
        }
        return res;
    }

    /**
     * This method returns a String array with a representation of the values included in the Collection.
     *
     * @return a String array with a representation of the values included in the Collection.
     */
    public String[][] toStringArray() {
        // Returns null for a null list and a zero-length array for an empty one.
        String[][] myResult = null;
        int i = 0;
        if (arrayList != null) {
            myResult = new String[arrayList.size()][];
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                InfoAccessor myInfo = (InfoAccessor)it.next();
                myResult[i++] = myInfo.toStringArray();
            }
        }
        return myResult;
    }

    /**
     * This method is the implementation for the entry method to order the ArrayList
     *
     * @param typeOrder the type of ordering definition
     * @param fieldOrder the column ordering definition
     */
    public void order(int typeOrder, String fieldOrder) {
        // The single type and field are wrapped in one-element arrays and handed to each element,
        // as in the array overload.
        int[] myTypeOrder = new int[1];
        myTypeOrder[0] = typeOrder;
        String[] myFieldOrder = new String[1];
        myFieldOrder[0] = fieldOrder;
        if (arrayList != null) {
            int i = 0;
            // Every element gets the same ordering settings before the sort, because
            // Collections.sort compares the elements through their own natural ordering. Elements
            // must be InfoAccessor instances.
            for (i=0; i<arrayList.size(); i++) {
                InfoAccessor myInfo = (InfoAccessor)arrayList.get(i);
                myInfo.setTypesInfoOrder(myTypeOrder);
                myInfo.setColumsInfoOrder(myFieldOrder);
            }
            Collections.sort(arrayList);
        }
    }

    /**
     * This method is the implementation for the entry method to order the ArrayList
     *
     * @param typeOrder an array with the type of ordering definition
     * @param fieldOrder an array with the column ordering definition
     */
    public void order(int[] typeOrder, String[] fieldOrder) {
        if (arrayList != null) {
            int i = 0;
            for (i=0; i<arrayList.size(); i++) {
                InfoAccessor myInfo = (InfoAccessor)arrayList.get(i);
                // Every element holds the caller's arrays themselves, not copies made here.
                myInfo.setTypesInfoOrder(typeOrder);
                myInfo.setColumsInfoOrder(fieldOrder);
            }
            Collections.sort(arrayList);
        }
    }

    /**
     * This method is responsible to write
     *  a XML content from the InfoSetAccessorPlus using the current instance as base.
     */
    public void writeXMLToFile(String fileName) throws Exception {
        // FileWriter overwrites an existing file and uses the platform default charset. println
        // adds a line separator after the trailing newline that toXML already ends with.
        PrintWriter pw = new PrintWriter(new FileWriter(fileName));
        pw.println(this.toXML());
        pw.close();
    }

    /**
     * This method return a XML code with an InfoSetAccessorPlus object.
     *
	 * @return a XML code with an InfoSetAccessorPlus object.
     */
	public String toPlainXML() {
        StringBuffer myResult = new StringBuffer();
        myResult.append("<").append(simpleName).append(">\n");
        if (arrayList != null) {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
				// Elements are rendered by type, so nested InfoSetAccessorPlus sets recurse and
				// anything else goes through XMLSerializer. This overload has no ResultInfo
				// branch, so ResultInfo elements in the list take the XMLSerializer path.
				Object obj = it.next();
                if (obj instanceof InfoAccessor) {
					InfoAccessor info=(InfoAccessor)obj;
					myResult.append(info.toPlainXML());
				}
				else if (obj instanceof InfoSetAccessorPlus) {
					InfoSetAccessorPlus info=(InfoSetAccessorPlus)obj;
					myResult.append(info.toPlainXML());
				} else {
					myResult.append(XMLSerializer.objectToXML(obj));
				}

				myResult.append("\n");
            }
        }
        if (resultInfo != null)
            myResult.append(resultInfo.toPlainXML());
        myResult.append("</").append(simpleName).append(">\n");
        return myResult.toString();
	}

	/**
	 * This method return a XML code with an InfoSetAccessorPlus object.
	 *
	 * @param rootNamespace data namespace
	 * @param rootNamespacePrefix data namespace prefix
	 * @param rootNamespacePattern data namespace regEx pattern
	 * @return a XML code with an InfoSetAccessorPlus object.
	 */
	public String toPlainXML(String rootNamespace,String rootNamespacePrefix,String rootNamespacePattern) {
	        StringBuffer myResult = new StringBuffer();
	        myResult.append("<").append(simpleName).append(">\n");
	        if (arrayList != null) {
	            Iterator it = arrayList.iterator();
	            while (it.hasNext()) {
	                Object obj = it.next();
					if (obj instanceof InfoAccessor) {
	                    InfoAccessor info=(InfoAccessor)obj;
	                    myResult.append(info.toPlainXML(rootNamespace,rootNamespacePrefix,rootNamespacePattern));
	                }
	                else if (obj instanceof InfoSetAccessorPlus) {
	                    InfoSetAccessorPlus info=(InfoSetAccessorPlus)obj;
	                    myResult.append(info.toPlainXML(rootNamespace,rootNamespacePrefix,rootNamespacePattern));
	                }else if (obj instanceof ResultInfo){
	                    // ResultInfo elements are rendered without the namespace arguments.
	                    myResult.append(((ResultInfo)obj).toPlainXML());
	                }else {
						myResult.append(XMLSerializer.objectToXML(obj));
					}

	                myResult.append("\n");
	            }
	        }
	        if (resultInfo != null)
	            myResult.append(resultInfo.toPlainXML());
	        myResult.append("</").append(simpleName).append(">\n");
	        return myResult.toString();
		}

    /**
     * This method return a XML code with an InfoSetAccessorPlus object.
     *
     * @param complexNamespace complex type data namespace
     * @param complexNamespacePrefix complex type data namespace prefix
     * @param complexNamespacePattern complex type data namespace regEx pattern
     * @param rootNamespace root data namespace
     * @param rootNamespacePrefix root data namespace prefix
     * @return a XML code with an InfoSetAccessorPlus object.
     */
    public String toPlainXML(String complexNamespace,String complexNamespacePrefix,String complexNamespacePattern,String rootNamespace,String rootNamespacePrefix) {
            StringBuffer myResult = new StringBuffer();
            myResult.append("<").append(simpleName).append(">\n");
            if (arrayList != null) {
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    Object obj = it.next();
                    if (obj instanceof InfoAccessor) {
                        InfoAccessor info=(InfoAccessor)obj;
                        // No root pattern is passed on here; nested sets receive the same five
                        // arguments.
                        myResult.append(info.toPlainXML(complexNamespace,complexNamespacePrefix,complexNamespacePattern,rootNamespace,rootNamespacePrefix));
                    }
                    else if (obj instanceof InfoSetAccessorPlus) {
                        InfoSetAccessorPlus info=(InfoSetAccessorPlus)obj;
                        myResult.append(info.toPlainXML(complexNamespace,complexNamespacePrefix,complexNamespacePattern,rootNamespace,rootNamespacePrefix));
                    }else if (obj instanceof ResultInfo){
                        myResult.append(((ResultInfo)obj).toPlainXML());
                    }else {
                        myResult.append(XMLSerializer.objectToXML(obj));
                    }

                    myResult.append("\n");
                }
            }
            if (resultInfo != null)
                myResult.append(resultInfo.toPlainXML());
            myResult.append("</").append(simpleName).append(">\n");
            return myResult.toString();
        }
}
