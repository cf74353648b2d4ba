/*
 * Holds one serializable log entry: creation time, the creating thread's name sized by
 * Text.changeSize, and the text. toString renders the entry as "dd/MM/yyyy HH:mm:ss", a space, the
 * sized thread name and the message.
 */
package jfactory.util.jms;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import jfactory.util.Text;

public class LogMsg implements Serializable {

    private Date date;
    private String thread;
    private String message;
    
    public static final SimpleDateFormat FORMATTER = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    
    public LogMsg(String message) {
    	date = new Date();
    	// 10 caracteres
    	thread = Text.changeSize(Thread.currentThread().getName(), 10, ' ', false);
    	this.message = message;
    }
    
	public Date getDate() {
		return date;
	}
	public String getThread() {
		return thread;
	}
	public String getMessage() {
		return message;
	}

    public void setDate(Date newDate) {
        date = newDate;
    }

    public void setThread(String newThread) {
        thread = newThread;
    }
    
    public void setMessage(String newMessage) {
       message = newMessage;
    }
    
    public String toString() {
    	// No separator is added between thread and message; the fixed-size thread field provides
    	// the spacing.
    	return FORMATTER.format(date) + " " + thread + message;
    }
}
