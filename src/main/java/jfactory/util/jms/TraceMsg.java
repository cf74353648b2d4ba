/*
 * Holds one serializable trace entry: level, time, sized thread name, origin class, method and
 * text. toString prefixes the time and thread, then a padded location column built by
 * formatLocation, then the message.
 */
package jfactory.util.jms;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import jfactory.util.Log;
import jfactory.util.Text;

public class TraceMsg implements Serializable {
    private int level;
    private Date date;
    private String thread;
    private String object;
    private String method;
    private String message;

    public static final SimpleDateFormat FORMATTER = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    
    /**
     * A String passed as obj is used as the class name itself, while any other object contributes
     * its runtime class name; a null obj or method becomes an empty string.
     */
    public TraceMsg(int level, Object obj, String method, String message) {
        this.level = level;
        date = new Date();
        // 10 caracteres
        thread = Text.changeSize(Thread.currentThread().getName(), 10, ' ', false);
        if (obj == null) {
        	object = "";
        } else {
            object = obj.getClass().getName();
            // A String argument is taken as the class name itself
            if (object.equals("java.lang.String")) {
                object = (String)obj;
            }
        }
        if (method == null) {
            method = "";
        }
        this.method = method;
        this.message = message;
    }
    
    /**
     * Uses Log.TRACE as the level and leaves class and method empty, so formatLocation adds
     * nothing for these entries.
     */
    public TraceMsg(String message) {
        this.level = Log.TRACE;
        date = new Date();
        // 10 caracteres
        thread = Text.changeSize(Thread.currentThread().getName(), 10, ' ', false);
        object = "";
        method = "";
        this.message = message;
    }

    public int getLevel() {
        return level;
    }
    public Date getDate() {
        return date;
    }
    public String getThread() {
        return thread;
    }
    public String getObject() {
        return object;
    }
    public String getMethod() {
        return method;
    }
    public String getMessage() {
        return message;
    }

    public void setLevel(int i) {
        level = i;
    }
    public void setDate(Date newDate) {
        date = newDate;
    }
    public void setThread(String newThread) {
        thread = newThread;
    }
    public void setObject(String newObject) {
        object = newObject;
    }
    public void setMethod(String newMethod) {
        method = newMethod;
    }
    public void setMessage(String newMessage) {
       message = newMessage;
    }
    
    public String toString() {
    	return FORMATTER.format(date) + " " + thread
    	    + formatLocation() + message;
    }
    
    /**
     * Example: object "jfactory.util.Foo" with method "run" gives "Foo.run()", sized to 50 with
     * '_' fill after a 5-wide level label; an empty object returns "" even if a method is set.
     */
    private String formatLocation() {
		String tempClass = getObject();
		String tempMethod = getMethod();
		if (tempClass.equals("")) {
			return "";
		}
	    int endPackagePos = tempClass.lastIndexOf(".");
	    if (endPackagePos >= 0) {
	        tempClass = tempClass.substring(endPackagePos + 1);
	    }
		if (!tempMethod.equals("")) {
		    if (!tempMethod.endsWith("()")) {
		        tempMethod += "()";
		    }
		    if (!tempMethod.startsWith(".")) {
		        tempMethod = "." + tempMethod;
		    }
		}
		// Only Log.ERROR is labelled "ERROR"; every other level is labelled "TRACE".
		String traceType = "TRACE";
		if (getLevel() == Log.TRACE) {
		    traceType = "TRACE";
		} else if (getLevel() == Log.ERROR) {
		    traceType = "ERROR";    
		}
		tempClass += tempMethod;
		return Text.changeSize(traceType , 5) + " "
		    + Text.changeSize(tempClass, 50, '_') + " ";
	}
    
}
