package ralvoria;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

import jfactory.util.Log;

/**
 * Thread that runs one command line inside this virtual machine: the first word is the
 * name of a class and the rest are the arguments passed to its <code>main(String[])</code>.
 * The start, the end and any failure of the command are written to the log.
 */
public class CommandRunner extends Thread {

    private final Log log;
    private final String command;

    public CommandRunner(Log log, String command) {
        this.log = log;
        this.command = command.trim();
    }

    public void run() {
        StringTokenizer tokens = new StringTokenizer(command);
        String className = tokens.nextToken();
        String[] args = new String[tokens.countTokens()];
        for (int i = 0; i < args.length; i++) {
            args[i] = tokens.nextToken();
        }
        long start = System.currentTimeMillis();
        log.writeTrace(Log.TRACE, this, "run", "Iniciando comando: " + command);
        try {
            Method main = Class.forName(className).getMethod("main", new Class[] {String[].class});
            main.invoke(null, new Object[] {args});
            log.writeTrace(Log.TRACE, this, "run", "Comando terminado en " + (System.currentTimeMillis() - start) + " ms: " + command);
        }
        catch (Throwable t) {
            if (t instanceof InvocationTargetException) {
                t = ((InvocationTargetException) t).getTargetException();
            }
            log.writeTrace(Log.ERROR, this, "run", "Error en el comando: " + command + Log.LS + jfactory.util.Text.getStackTrace(t));
            log.writeLog("Error en el comando " + command + ": " + t);
        }
    }
}
