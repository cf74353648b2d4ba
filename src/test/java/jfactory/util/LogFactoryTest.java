/*
 * Creates each kind of Log through LogFactory from Propiedades and checks what reaches files,
 * log4j appenders or the captured standard streams. The helpers build the properties, with file
 * names inside a class-wide temporary folder, and leer reads back a file from it. Tests for
 * DummieLog and AsynchronousLog share the static out and err buffers, so each one searches them
 * for its own messages.
 */
package jfactory.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Logs creados por LogFactory a partir de propiedades. */
public class LogFactoryTest {

	@ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Buffers for everything written to System.out and System.err; they live for the whole class
	 * and are never cleared.
	 */
	static ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();

	// DummieLog toma System.out/err al crearse el primero: se capturan antes de nada.
	@BeforeClass public static void capturar() {
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
	}

	/**
	 * Base properties: the log class, its trace level and queueLogMsg set to NO so writes go
	 * straight to the files.
	 */
	static Propiedades props(String clase, int nivel) {
		Propiedades p = new Propiedades();
		p.putString("jfactory.util.Log.class", clase);
		p.putInt("jfactory.util.Log.nivelTraza", nivel);
		p.putString("jfactory.util.Log.queueLogMsg", "NO");
		return p;
	}

	static Propiedades singleProps(String base, int nivel) {
		Propiedades p = props("jfactory.util.SingleLog", nivel);
		// Absolute paths in the temporary folder; without ficherosUnicos the log inserts the date
		// into them.
		p.putString("jfactory.util.Log.nombreFicheroLog", new File(tmp.getRoot(), base + ".log").getPath());
		p.putString("jfactory.util.Log.nombreFicheroTraza", new File(tmp.getRoot(), base + ".traza").getPath());
		return p;
	}

	static String leer(String nombre) throws Exception {
		return new String(Files.readAllBytes(new File(tmp.getRoot(), nombre).toPath()));
	}

	@Test public void singleLogEscribeFicherosConFecha() throws Exception {
		Log log = new LogFactory(singleProps("app", 20)).createLog();
		assertTrue(log instanceof SingleLog);
		log.writeLog("linea de log");
		log.writeTrace(20, this, "metodo", "linea de traza");
		log.closeStreams();
		// Dated names have the form name.yyyy-MM-dd.ext in the default time zone.
		String hoy = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		assertTrue(leer("app." + hoy + ".log").contains("linea de log"));
		assertTrue(leer("app." + hoy + ".traza").contains("linea de traza"));
		assertFalse(new File(tmp.getRoot(), "app.log").exists());
	}

	@Test public void copiaDeserializadaYFechasEnVariosHilos() throws Exception {
		Propiedades p = singleProps("serie", 20);
		p.putBoolean("jfactory.util.Log.ficherosUnicos", true);
		final SingleLog log = (SingleLog) new LogFactory(p).createLog();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Serializing and reading back gives a separate copy that writes to the same file.
		new ObjectOutputStream(bytes).writeObject(log);
		SingleLog copia = (SingleLog) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		copia.writeLog("desde la copia");
		copia.finalize(); // lo que hace el recolector con la copia
		// The original must still write after its copy was finalized, so finalizing the copy must
		// not close the shared file.
		log.writeLog("tras la copia");
		// Varios hilos dan formato a fechas distintas a la vez.
		final StringBuffer fallos = new StringBuffer();
		Thread[] hilos = new Thread[4];
		for (int h = 0; h < hilos.length; h++) {
			// For h = 0 the text is 10/01 10:00:30 and the expected output 10/01 10:00:30 x; each
			// thread has its own date, so any mix-up between threads shows as a mismatch.
			final java.util.Date fecha = new SimpleDateFormat("dd/MM HH:mm:ss").parse((h + 10) + "/0" + (h + 1) + " 1" + h + ":0" + h + ":3" + h);
			final String esperado = (h + 10) + "/0" + (h + 1) + " 1" + h + ":0" + h + ":3" + h + " x";
			hilos[h] = new Thread(() -> {
				for (int i = 0; i < 2000; i++)
					try {
						if (!log.formatMessage("x", fecha).equals(esperado)) fallos.append(log.formatMessage("x", fecha));
					} catch (Exception e) { fallos.append(e); }
			});
			hilos[h].start();
		}
		for (int h = 0; h < hilos.length; h++) hilos[h].join();
		log.closeStreams();
		assertTrue(leer("serie.log"), leer("serie.log").contains("desde la copia") && leer("serie.log").contains("tras la copia"));
		// Only the first 80 characters of the failures are shown, keeping the message short.
		assertEquals("", fallos.length() > 80 ? fallos.substring(0, 80) : fallos.toString());
	}

	@Test public void ficherosUnicosSinFecha() throws Exception {
		Propiedades p = singleProps("unico", 20);
		p.putBoolean("jfactory.util.Log.ficherosUnicos", true);
		Log log = new LogFactory(p).createLog();
		log.writeLog("log unico");
		log.writeTrace(20, this, "m", "traza unica");
		log.closeStreams();
		assertTrue(leer("unico.log").contains("log unico"));
		assertTrue(leer("unico.traza").contains("traza unica"));
	}

	@Test public void queueLogMsgVuelcaCada3Segundos() throws Exception {
		// Cada log arranca su hilo de volcado: con muchos, uno que se pare al arrancar se ve.
		Log[] logs = new Log[40];
		for (int i = 0; i < logs.length; i++) {
			Propiedades p = singleProps("cola" + i, 20);
			p.putBoolean("jfactory.util.Log.ficherosUnicos", true);
			p.putString("jfactory.util.Log.queueLogMsg", "YES");
			logs[i] = new LogFactory(p).createLog();
			logs[i].writeLog("encolado " + i);
		}
		// Waits 4.5 seconds, longer than the 3-second flush named by the test, before reading the
		// files.
		Thread.sleep(4500);
		for (int i = 0; i < logs.length; i++) {
			assertTrue("cola" + i, leer("cola" + i + ".log").contains("encolado " + i));
			logs[i].closeStreams();
		}
	}

	@Test public void nivelTrazaFiltraYMostrarQuitaCampos() throws Exception {
		// Level 15 with every mostrar flag off: only traces at level 15 or lower are written, with
		// no fields besides the text.
		Propiedades p = singleProps("nivel", 15);
		p.putBoolean("jfactory.util.Log.ficherosUnicos", true);
		String[] flags = {"Fecha", "Nivel", "Thread", "SessionId", "Aplicacion", "Metodo"};
		for (int i = 0; i < flags.length; i++)
			p.putBoolean("jfactory.util.Log.mostrar" + flags[i], false);
		Log log = new LogFactory(p).createLog();
		assertEquals(15, log.getLevel());
		log.writeTrace(30, this, "m", "debug");
		log.writeTrace(20, this, "m", "trace");
		log.writeTrace(15, this, "m", "aviso");
		log.writeTrace(5, this, "m", "fatal");
		log.writeLog("solo texto");
		log.closeStreams();
		// Each file holds exactly its text and a line separator, so levels 30 and 20 were dropped.
		assertEquals("aviso" + Log.LS + "fatal" + Log.LS, leer("nivel.traza"));
		assertEquals("solo texto" + Log.LS, leer("nivel.log"));

		// Con los valores por defecto se muestran fecha, nivel, hilo, sesion y metodo.
		Propiedades q = singleProps("todo", 30);
		q.putBoolean("jfactory.util.Log.ficherosUnicos", true);
		Log completo = new LogFactory(q).createLog();
		completo.writeTrace(15, this, "metodo", "con campos");
		completo.closeStreams();
		// The line must be an dd/MM HH:mm:ss date, WARN for level 15, four thread characters, [no
		// session], [root] and Class.method() padded with underscores, then the text.
		assertTrue(leer("todo.traza"), leer("todo.traza").matches(
				"\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d WARN  .{4} \\[no session\\]____ _+\\[root\\] LogFactoryTest\\.metodo\\(\\)_+ con campos\\s*"));
	}

	@Test public void dummieLogALaSalidaEstandar() throws Exception {
		Log log = new LogFactory(props("jfactory.util.DummieLog", 20)).createLog();
		assertTrue(log instanceof DummieLog);
		log.writeLog("dummie log");
		log.writeTrace(20, this, "m", "dummie traza");
		log.writeTrace(30, this, "m", "dummie debug");
		// Flushes the shared DummieLog implementation before the buffers are read.
		DummieLog.logImpl.flushStreams();
		assertTrue(out.toString().contains("dummie log"));
		// writeLog goes to System.out and traces to System.err, and level 30 is above the limit of
		// 20.
		assertFalse(out.toString().contains("dummie traza"));
		assertTrue(err.toString().contains("dummie traza"));
		assertFalse(err.toString().contains("dummie debug"));
		// Sin propiedades se lee /propertyFiles/log.properties, que pide un DummieLog.
		assertTrue(new LogFactory().createLog() instanceof DummieLog);
		// Sin ese fichero en el classpath tambien se crea, con los valores por defecto.
		java.net.URL[] cp = {LogFactory.class.getProtectionDomain().getCodeSource().getLocation()};
		// A loader with no parent loads LogFactory again from its own location and hides
		// log.properties, so the no-argument constructor must work without the file.
		ClassLoader sinFichero = new java.net.URLClassLoader(cp, null) {
			public java.net.URL getResource(String nombre) {
				return nombre.endsWith("log.properties") ? null : super.getResource(nombre);
			}
		};
		sinFichero.loadClass(LogFactory.class.getName()).getConstructor().newInstance();
	}

	@Test public void log4jLogConFileAppender() throws Exception {
		Propiedades p = props("jfactory.util.Log4jLog", 15);
		String f = new File(tmp.getRoot(), "log4j.log").getPath();
		// The log4j settings travel in the same Propiedades and configure a file appender that
		// prints level and message.
		p.putString("log4j.rootCategory", "DEBUG, F");
		p.putString("log4j.appender.F", "org.apache.log4j.FileAppender");
		p.putString("log4j.appender.F.File", f);
		p.putString("log4j.appender.F.layout", "org.apache.log4j.PatternLayout");
		p.putString("log4j.appender.F.layout.ConversionPattern", "%p %m%n");
		Log log = new LogFactory(p).createLog();
		assertTrue(log instanceof Log4jLog);
		log.writeTrace(20, this, "m", "no pasa");
		log.writeTrace(15, this, "m", "aviso l4j");
		log.writeTrace(5, this, "m", "fatal l4j");
		log.writeLog("log l4j");
		log.closeStreams();
		String[] lineas = leer("log4j.log").split("\\r?\\n");
		// Level 20 is filtered out, leaving three lines: 15 maps to WARN, 5 to FATAL, and writeLog
		// is written as WARN.
		assertEquals(3, lineas.length);
		assertTrue(lineas[0], lineas[0].startsWith("WARN ") && lineas[0].endsWith("aviso l4j"));
		assertTrue(lineas[1], lineas[1].startsWith("FATAL ") && lineas[1].endsWith("fatal l4j"));
		assertEquals("WARN log l4j", lineas[2]);
	}

	@Test public void asynchronousLogEscribeDesdeSuHilo() throws Exception {
		Log log = new LogFactory(props("jfactory.util.AsynchronousLog", 30)).createLog();
		assertTrue(log instanceof AsynchronousLog);
		log.writeLog("asinc log");
		log.writeTrace(20, this, "m", "asinc traza");
		log.writeTrace(30, this, "m", "asinc debug"); // el DummieLog de log.properties esta a nivel 20
		// Polls up to 100 times every 50 ms, about 5 seconds, flushing DummieLog each time because
		// the writes happen on another thread.
		for (int i = 0; i < 100 && !(out.toString().contains("asinc log") && err.toString().contains("asinc traza")); i++) {
			Thread.sleep(50);
			// Checked for null before flushing.
			if (DummieLog.logImpl != null) DummieLog.logImpl.flushStreams();
		}
		assertTrue(out.toString().contains("asinc log"));
		assertTrue(err.toString().contains("asinc traza"));
		assertFalse(err.toString().contains("asinc debug"));
	}
}
