package jfactory.exchange;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import jfactory.xml.DOMParser;
import jfactory.xml.XMLTextWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Base class of the "...Info" transfer objects. Their properties are the pairs of methods
 * <code>getXxxObject()</code> / <code>setXxxObject()</code>, found thru reflection in the same
 * <code>getDeclaredMethods()</code> order that InfoSetAccessorPlus uses for the headers.
 */
public class InfoAccessor implements ResultInformation, Comparable {

    private ResultInfo resultInfo;
    private int[] typesInfoOrder;
    private String[] columsInfoOrder;

    public void setResultInfo(ResultInfo r) {
        this.resultInfo = r;
    }

    public ResultInfo getResultInfo() {
        return this.resultInfo;
    }

    public void setTypesInfoOrder(int[] typeOrder) {
        this.typesInfoOrder = typeOrder;
    }

    public void setColumsInfoOrder(String[] fieldOrder) {
        this.columsInfoOrder = fieldOrder;
    }

    /** The getXxxObject() methods of the class, in getDeclaredMethods() order. */
    private Method[] getters() {
        ArrayList al = new ArrayList();
        Method[] m = this.getClass().getDeclaredMethods();
        for (int i=0; i<m.length; i++) {
            String myMethod = m[i].getName();
            if ((myMethod.length() > 6) && myMethod.startsWith("get") && myMethod.endsWith("Object") && m[i].getParameterTypes().length == 0)
                al.add(m[i]);
        }
        return (Method[]) al.toArray(new Method[al.size()]);
    }

    private static String propertyName(Method getter) {
        String name = getter.getName();
        return name.substring(3, name.length()-6);
    }

    private Object getValue(Method getter) {
        try {
            return getter.invoke(this);
        } catch (Exception e) {
            return null;
        }
    }

    private String getSimpleName() {
        String className = this.getClass().getName();
        return className.substring(className.lastIndexOf(".")+1);
    }

    /**
     * This method returns a String object with a comma-separated values representation.
     *
     * @param separator the field separator.
     */
    public String toCSV(String separator) {
        StringBuffer myResult = new StringBuffer();
        Method[] m = getters();
        for (int i=0; i<m.length; i++) {
            Object o = getValue(m[i]);
            myResult.append(o == null ? "" : o.toString()).append(separator);
        }
        return myResult.toString();
    }

    /**
     * This method returns a String array with the values of the properties.
     */
    public String[] toStringArray() {
        Method[] m = getters();
        String[] res = new String[m.length];
        for (int i=0; i<m.length; i++) {
            Object o = getValue(m[i]);
            res[i] = (o == null) ? null : o.toString();
        }
        return res;
    }

    /**
     * This method return a XML code with the properties of the object; the values are URL encoded.
     */
    public String toXML() {
        StringBuffer myResult = new StringBuffer();
        String simpleName = getSimpleName();
        myResult.append("<").append(simpleName).append(">");
        Method[] m = getters();
        for (int i=0; i<m.length; i++) {
            Object o = getValue(m[i]);
            if (o != null) {
                String tag = propertyName(m[i]);
                myResult.append("<").append(tag).append(">").append(URLEncoder.encode(o.toString())).append("</").append(tag).append(">");
            }
        }
        if (resultInfo != null)
            myResult.append(resultInfo.toXML());
        myResult.append("</").append(simpleName).append(">");
        return myResult.toString();
    }

    /**
     * This method receive a XML code made by toXML() and set the values of this object.
     */
    public void fromXML(String xmlString) throws Exception {
        DOMParser parser = new DOMParser();
        parser.parse(new InputSource(new StringReader(xmlString)));
        Element el = (Element) parser.getDocument().getElementsByTagName(getSimpleName()).item(0);
        if (el == null)
            return;
        Method[] m = getters();
        for (int i=0; i<m.length; i++) {
            Node n = el.getElementsByTagName(propertyName(m[i])).item(0);
            if (n != null) {
                Node textNode = n.getLastChild();
                String value = (textNode == null) ? "" : URLDecoder.decode(textNode.getNodeValue());
                Class type = m[i].getReturnType();
                Object o = (type == String.class) ? value : type.getConstructor(String.class).newInstance(value);
                this.getClass().getMethod("set" + propertyName(m[i]) + "Object", type).invoke(this, o);
            }
        }
        NodeList children = el.getElementsByTagName("ResultInfo");
        if (children.getLength() > 0) {
            this.resultInfo = new ResultInfo();
            this.resultInfo.fromXML(XMLTextWriter.toString(children.item(0)));
        }
    }

    /**
     * This method return a XML code with the properties of the object; the values are written as CDATA.
     */
    public String toPlainXML() {
        return toPlainXML(null, null, null, null, null);
    }

    /**
     * This method return a XML code with the properties of the object.
     *
     * @param rootNamespace data namespace
     * @param rootNamespacePrefix data namespace prefix
     * @param rootNamespacePattern data namespace regEx pattern: the elements whose names match it take the prefix
     */
    public String toPlainXML(String rootNamespace, String rootNamespacePrefix, String rootNamespacePattern) {
        return toPlainXML(rootNamespace, rootNamespacePrefix, rootNamespacePattern, null, null);
    }

    /**
     * This method return a XML code with the properties of the object.
     *
     * @param complexNamespace complex type data namespace
     * @param complexNamespacePrefix complex type data namespace prefix
     * @param complexNamespacePattern complex type data namespace regEx pattern: the properties whose names match it take the complex prefix
     * @param rootNamespace root data namespace
     * @param rootNamespacePrefix root data namespace prefix
     */
    public String toPlainXML(String complexNamespace, String complexNamespacePrefix, String complexNamespacePattern, String rootNamespace, String rootNamespacePrefix) {
        StringBuffer myResult = new StringBuffer();
        String root = qualify(getSimpleName(), rootNamespacePrefix, null);
        myResult.append("<").append(root);
        if (rootNamespacePrefix != null)
            myResult.append(" xmlns:").append(rootNamespacePrefix).append("=\"").append(rootNamespace).append("\"");
        if (complexNamespacePrefix != null && !complexNamespacePrefix.equals(rootNamespacePrefix))
            myResult.append(" xmlns:").append(complexNamespacePrefix).append("=\"").append(complexNamespace).append("\"");
        myResult.append(">");
        Method[] m = getters();
        for (int i=0; i<m.length; i++) {
            Object o = getValue(m[i]);
            if (o != null) {
                String name = propertyName(m[i]);
                String tag = qualify(name, complexNamespacePrefix, complexNamespacePattern);
                if (tag.equals(name))
                    tag = qualify(name, rootNamespacePrefix, null);
                myResult.append("<").append(tag).append("><![CDATA[").append(o).append("]]></").append(tag).append(">");
            }
        }
        if (resultInfo != null)
            myResult.append(resultInfo.toPlainXML());
        myResult.append("</").append(root).append(">");
        return myResult.toString();
    }

    private static String qualify(String name, String prefix, String pattern) {
        if (prefix == null || (pattern != null && !name.matches(pattern)))
            return name;
        return prefix + ":" + name;
    }

    /**
     * Compares by the columns set with setColumsInfoOrder, each in the order (ASC=1, DESC=-1) set with
     * setTypesInfoOrder. Null values go first.
     */
    public int compareTo(Object o) {
        if (columsInfoOrder == null)
            return 0;
        for (int i=0; i<columsInfoOrder.length; i++) {
            String col = columsInfoOrder[i];
            String getter = "get" + col.substring(0,1).toUpperCase() + col.substring(1) + "Object";
            try {
                Comparable a = (Comparable) this.getClass().getMethod(getter).invoke(this);
                Comparable b = (Comparable) o.getClass().getMethod(getter).invoke(o);
                int res = (a == null) ? ((b == null) ? 0 : -1) : ((b == null) ? 1 : a.compareTo(b));
                if (res != 0)
                    return (typesInfoOrder != null && i < typesInfoOrder.length) ? res * typesInfoOrder[i] : res;
            } catch (Exception e) {
                throw new ClassCastException(e.toString());
            }
        }
        return 0;
    }
}
