/*
 * Pairs a serializable payload with a type code that tells JMSLogQueue's worker thread which
 * publish method to call and how to cast the payload.
 */
package jfactory.util.jms;

import java.io.Serializable;

public class MessageQueued implements Serializable {
    
    public static final int WRITE_RAW_TRACE = 0;
    
    public static final int WRITE_TRACE = 1;
    
    public static final int WRITE_RAW_LOG = 2;
    
    public static final int WRITE_LOG = 3;
    
    public Serializable message;
    public int type;
    
    public MessageQueued(Serializable message, int type) {
        this.message = message;
        this.type = type;
    }
    
    public Object getMessage() {
        return message;
    }
    
    public int getType() {
        return type;
    }
}
