package jfactory;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Ayuda de los tests: arranca un main en su propia JVM, como un usuario, y escribe ficheros de entrada. */
public class RunMain {

	public static String run(File dir, String mainClass, String... args) throws Exception {
		// Runs with the test's own classpath and the working directory given.
		ArrayList cmd = new ArrayList(Arrays.asList("java", "-cp", System.getProperty("java.class.path"), mainClass));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		// stderr is merged into stdout and read to the end before waitFor, so the child never
		// blocks on a full pipe.
		String out = new String(p.getInputStream().readAllBytes(), "ISO-8859-1");
		// On a non-zero exit status the assertion message is the program's output.
		assertEquals(out, 0, p.waitFor());
		return out;
	}

	public static File write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream os = new FileOutputStream(f);
		// ISO-8859-1 writes one byte per character, matching how run decodes output.
		os.write(text.getBytes("ISO-8859-1"));
		os.close();
		return f;
	}
}
