/*
 * Runs a small timing client on the Aplicacion base: start names the application, initializes it,
 * then calls go. go takes the configured log and, on a background thread, writes ten rounds of raw
 * log, log, raw trace, trace and leveled trace messages, then prints the elapsed milliseconds.
 */
package jfactory.util.jms;

import jfactory.util.Aplicacion;
import jfactory.util.Log;
import jfactory.util.Propiedades;

public class JMSLogClient extends Aplicacion {

	private Propiedades propiedades;

	private static Log sharedLog;

	public static void main (String[] args) {
		JMSLogClient app = new JMSLogClient();
		app.start();
	}

	/** Initializes the application name and description */
	public void inicializaNombres () {
		setNombreAplicacion("JMSLogClient");
		setDescripcionAplicacion("Client for JMS log System");
	}

	/** Called to initialize the application */
	public void inicializaAplicacion () {
		super.inicializaAplicacion();
	}

	/** Starts here the application with properties and log */
	public void go () {
		propiedades = getPropiedades();
		// sharedLog is static and set only once, so later calls in the same JVM reuse the first
		// log.
		if (sharedLog == null)
			sharedLog = getLog();
		Runnable task = new Runnable() {

			public void run () {
				long startTime = System.currentTimeMillis();
				for (int i = 0; i < 10; i++) {
					getSharedLog().writeRawLog("holaraw" + i);
					getSharedLog().writeLog("hola" + i);
					getSharedLog().writeRawTrace("holaraw trace" + i);
					getSharedLog().writeTrace("hola trace " + i);
					// Here this is the anonymous Runnable, so the trace source is the task, not
					// the application.
					getSharedLog().writeTrace(Log.TRACE, this, "go", "hola trace con parametros" + i);
				}
				long endTime = System.currentTimeMillis();
				System.out.println("Le cuesta " + (endTime - startTime) + " milis");
			}
		};
		// go returns at once; the printed time covers only the loop on the new thread.
		Thread thread = new Thread(task);
		thread.start();
	}

	public void start () {
		inicializaNombres();
		inicializaAplicacion();
		go();
	}

	public static Log getSharedLog () {
		return sharedLog;
	}

}
