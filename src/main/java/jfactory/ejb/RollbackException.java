/*
 * An unchecked exception that can wrap a root cause by keeping it and a text copy of its stack
 * trace. getMessage appends that text to the message. When a root was given, the printStackTrace
 * overrides print only toString, whose message already holds the root's trace.
 */
package jfactory.ejb;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class RollbackException extends RuntimeException
{
    private Throwable cause;
    private String stackTraceString;


    /**
     * Renders the whole stack trace of t into a string through a StringWriter; t must not be null.
     */
    public static String generateStackTraceString(Throwable t)
    {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));

        return sw.toString();
    }


    public RollbackException()
    {
        super();
    }


    public RollbackException(String message)
    {
        super(message);
    }


    /**
     * No message is set here, so getMessage returns ": " followed by the root's trace.
     */
    public RollbackException(Throwable root)
    {
        cause           = root;
        stackTraceString = generateStackTraceString(root);
    }


    public RollbackException(String message, Throwable root)
    {
        this(message);

        cause           = root;
        stackTraceString = generateStackTraceString(root);
    }


    /**
     * With message "fail" and a root, this gives "fail: " plus the root's trace; with neither, an
     * empty string.
     */
    public java.lang.String getMessage()
    {
        String superMessage = super.getMessage();
        StringBuffer buffer = new StringBuffer(400);

        if(superMessage != null)
            buffer.append(superMessage);
        if(stackTraceString != null)
            buffer.append(": ").append(stackTraceString);

        return buffer.toString();
    }


    /**
     * With a root, this prints one toString line in place of this exception's own frames, since
     * the root's trace is already in the message.
     */
    public void printStackTrace()
    {
        if(cause == null)
            super.printStackTrace();
        else
            synchronized(System.err) {
                System.err.println(toString());
            }
    }


    public void printStackTrace(PrintStream s)
    {
        if(cause == null)
            super.printStackTrace(s);
        else
            synchronized(s) {
                s.println(toString());
            }
    }


    public void printStackTrace(PrintWriter s)
    {
        if(cause == null)
            super.printStackTrace(s);
        else
            synchronized(s) {
                s.println(toString());
            }
    }
}
