/*
 * Starts JLauncher in a separate JVM inside a fresh temporary folder, then reads the trace and log
 * files it writes there. The first test relies on the properties found on the project classpath.
 * The second puts the folder first on the classpath so its own propertyFiles/JLauncher.properties
 * is found instead, with a failing command and fixed file names.
 */
package jfactory.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Arranca JLauncher como lo hace un usuario: en su propia JVM, con el classpath del proyecto. */
public class JLauncherTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String run(File dir, String classpath) throws Exception {
		// stderr is merged into stdout so a single stream holds all output.
		Process p = new ProcessBuilder("java", "-cp", classpath, "jfactory.util.JLauncher")
				.directory(dir).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot block on a full pipe; it also
		// serves as the message if the exit code is not 0.
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		assertEquals(out, 0, p.waitFor());
		return out;
	}

	@Test
	public void lanzaLosComandosDelFicheroDelProyecto() throws Exception {
		File dir = tmp.newFolder();
		String out = run(dir, System.getProperty("java.class.path"));
		assertTrue(out, out.contains("*********** CifNif*********INI"));
		// el programa fecha sus ficheros en la zona de Propiedades (jfactory.locale.timeZone, Europe/Madrid)
		SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
		// The date is taken in the same zone the program uses, so the file name matches even near
		// midnight.
		formato.setTimeZone(java.util.TimeZone.getTimeZone("Europe/Madrid"));
		String fecha = formato.format(new java.util.Date());
		String traza = Files.readString(new File(dir, "log/JLauncher." + fecha + ".traza").toPath());
		assertTrue(traza, traza.contains("Comando terminado en"));
		assertTrue(traza, traza.contains("jfactory.util.CifNif"));
	}

	@Test
	public void elFicheroDelUsuarioSustituyeAlDelProyecto() throws Exception {
		File dir = tmp.newFolder();
		new File(dir, "propertyFiles").mkdir();
		FileWriter w = new FileWriter(new File(dir, "propertyFiles/JLauncher.properties"));
		// The second command names a class that does not exist, to check the error reaches both
		// trace and log; the relative file names are created in the working folder.
		w.write("jfactory.util.Launcher.command=jfactory.util.CifNif\n"
				+ "jfactory.util.Launcher.command.0=no.existe.Clase uno dos\n"
				+ "jfactory.util.Log.class=jfactory.util.SingleLog\n"
				+ "jfactory.util.Log.ficherosUnicos=true\n"
				+ "jfactory.util.Log.queueLogMsg=NO\n"
				+ "jfactory.util.Log.nombreFicheroLog=mio.log\n"
				+ "jfactory.util.Log.nombreFicheroTraza=mio.traza\n");
		w.close();
		// Resources are looked up in classpath order, so the user folder placed first wins over
		// the project file.
		run(dir, dir + File.pathSeparator + System.getProperty("java.class.path"));
		String traza = Files.readString(new File(dir, "mio.traza").toPath());
		assertTrue(traza, traza.contains("Iniciando comando: jfactory.util.CifNif"));
		assertTrue(traza, traza.contains("Error en el comando: no.existe.Clase uno dos"));
		assertTrue(traza, traza.contains("ClassNotFoundException"));
		assertTrue(Files.readString(new File(dir, "mio.log").toPath()).contains("no.existe.Clase"));
	}
}
