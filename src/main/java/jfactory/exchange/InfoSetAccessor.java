package jfactory.exchange;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class implements the basic functions of the ResultInformation interface and the mechanism for
 * build an collection of objects.
 */
public class InfoSetAccessor implements ResultInformation, Cloneable, Serializable{

    private ResultInfo resultInfo;
    private ArrayList arrayList;
    private Class clazz;
    private String className;

    /**
     * clazz and className come from the runtime class, so for a subclass they name the subclass,
     * and the reflection in toString and the header methods reads that subclass.
     */
    public InfoSetAccessor() {
        clazz = this.getClass();
        className = clazz.getName();
        className.lastIndexOf(".");
    }

    public InfoSetAccessor(ArrayList a) {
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

    @Override
    public String toString() {
        // The "[" opened here is closed by the "]]" appended with the ResultInfo part at the end.
        StringBuffer sb = new StringBuffer(super.toString()).append(" [");
        // getDeclaredMethods lists only methods declared in the runtime class, not inherited ones,
        // so the list and ResultInfo are appended separately below.
        Method[] m = clazz.getDeclaredMethods();
        String tmp;
        for (int i=0; i<m.length; i++) {
            tmp = m[i].getName();
            if (tmp.substring(0,3).equals("get")) {
                tmp = tmp.substring(3);
                sb.append(tmp.substring(0,1).toLowerCase()).append(tmp.substring(1)).append(": ");
                try {
                    // Getters are called with no arguments; any getter that needs arguments or
                    // throws leaves just its label and the ", " separator.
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
        // Drops the last three characters of the runtime class name to reach the item class, e.g.
        // "a.b.FooSet" gives "a.b.Foo". If that class cannot be loaded, the result is an empty
        // string.
        String myClass = this.className.substring(0,this.className.length()-3);
        try {
            Class c = Class.forName(myClass);
            Method[] m = c.getDeclaredMethods();
            for (int i=0; i< m.length; i++) {
                myMethod = m[i].getName();
                // Only getters named get<Name>Object count, so "getNameObject" yields the header
                // "Name". A separator follows every header, including the last, e.g. "Name,Age,".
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
        // Writes one row per element, each followed by separatorLine; elements must be
        // InfoAccessor instances. A null list gives "".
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
     * This method creates a shallow copy of the InfoSetAccessor from which is called;
     * the ArrayList object is not cloned.
     *
     * @return A InfoSetAccessor object with the same data we have in the instance
     */
    @Override
    public Object clone() {
        Object o = null;
        try {
            // The class implements Cloneable, so super.clone does not throw here and null is not
            // returned.
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Extract a InfoSetAccessor object from the existing one. Same as the substring for String object
     *
     * @param startIdx Start position
     * @param endIdx End position (inclusive)
     * @return InfoSetAccessor subset
     */
    public InfoSetAccessor subset(int startIdx, int endIdx) {
        // The clone shares resultInfo and every other field; only the list is replaced, by a new
        // list holding the same element objects.
        InfoSetAccessor result = (InfoSetAccessor) this.clone();
        ArrayList res = new ArrayList();
        // endIdx is inclusive, so subset(2, 4) copies elements 2, 3 and 4. The list must be
        // non-null and both indexes must lie within it; a startIdx greater than endIdx gives an
        // empty list.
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
                    // Unlike headersToCSV, the first letter is lowercased, so "getNameObject"
                    // gives "name".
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
        // Returns null for a null list and a zero-length array for an empty one; each row's length
        // comes from its own element.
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
}
