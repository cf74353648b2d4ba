/*
 * Runs JMSLogServer and JMSLogClient as child JVMs in a temporary working directory and checks
 * that what the client publishes ends up in the server's log and trace files. A free loopback port
 * is found first and put in place of 61616 in both bundled property files, so both children use a
 * broker on that port. start launches each child with this JVM's java binary and classpath and
 * sends its output to <main>.out. waitFor polls such files, and read treats a missing file as
 * empty. The server is killed in the finally block whatever the assertions do.
 */
package jfactory.util.jms;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.InvalidClientIDException;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Test;

/**
 * JMSLogServer y JMSLogClient arrancados como en el README, en JVM hijas, con los ficheros de
 * propiedades que se distribuyen (en un puerto libre) en un directorio de trabajo temporal.
 */
public class JMSLogServerTest {

	@Test
	public void serverWritesWhatClientPublishes() throws Exception {
		// The server's properties go under lib/classes/propertyFiles, and the assertions expect
		// its log files in a log folder beside them; the client's properties sit in the working
		// dir itself.
		File dir = Files.createTempDirectory("jmslog").toFile();
		File conf = new File(dir, "lib/classes/propertyFiles");
		conf.mkdirs();
		int port;
		// Binding port 0 lets the OS pick a free loopback port, which is read and then released
		// for the broker to use.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = s.getLocalPort();
		}
		copy("JMSLogServer.properties", new File(conf, "JMSLogServer.properties"), port);
		copy("JMSLogClient.properties", new File(dir, "JMSLogClient.properties"), port);
		// This ActiveMQ property lets the server deserialize ObjectMessage bodies from the listed
		// packages, jfactory.util.jms among them.
		Process server = start(dir, "JMSLogServer",
				"-Dorg.apache.activemq.SERIALIZABLE_PACKAGES=java.lang,java.util,org.apache.activemq,jfactory.util.jms");
		try {
			waitFor(new File(dir, "JMSLogServer.out"), "Starting subscriber");
			Thread.sleep(1500);
			// El servidor tiene la conexion con client id "system"
			Connection c = new ActiveMQConnectionFactory("tcp://127.0.0.1:" + port).createConnection();
			try {
				// The server already holds client id system, so this call must throw
				// InvalidClientIDException; if it succeeds, the test fails.
				c.setClientID("system");
				fail("client id system libre");
			} catch (InvalidClientIDException e) {
			} finally {
				c.close();
			}
			// Un segundo servidor con el mismo client id no se queda en marcha sin suscriptores
			File dir2 = Files.createTempDirectory("jmslog2").toFile(), conf2 = new File(dir2, "lib/classes/propertyFiles");
			conf2.mkdirs();
			// The copy gets java.naming.provider.url pointing at the running broker's port, so the
			// second server connects there and meets the same client id.
			Files.write(new File(conf2, "JMSLogServer.properties").toPath(), (read(new File(conf, "JMSLogServer.properties"))
					+ "\njava.naming.provider.url=tcp://127.0.0.1:" + port + "\n").getBytes("ISO-8859-1"));
			Process second = start(dir2, "JMSLogServer");
			// Waits up to 30 s for the second server to end on its own, then kills it anyway; the
			// test expects it to have ended by itself with exit code 1.
			boolean ended = second.waitFor(30, TimeUnit.SECONDS);
			second.destroyForcibly().waitFor();
			assertTrue(ended);
			assertEquals(1, second.exitValue());
			assertTrue(read(new File(dir2, "JMSLogServer.out")).contains("InvalidClientIDException"));

			Process client = start(dir, "JMSLogClient");
			assertTrue(client.waitFor(60, TimeUnit.SECONDS));
			assertTrue(read(new File(dir, "JMSLogClient.out")).contains("Le cuesta "));

			String log = waitFor(new File(conf, "log/JMSLogServer.log"), "hola9");
			String traza = waitFor(new File(conf, "log/JMSLogServer.traza"), "hola trace con parametros9");
			assertTrue(log.contains("holaraw0" + System.lineSeparator()));
			assertTrue(log.matches("(?s).*\\d\\d:\\d\\d:\\d\\d .*hola0\\R.*"));
			// Splitting on any line break must give exactly 20 lines.
			assertEquals(20, log.split("\\R").length);
			assertTrue(traza.contains("holaraw trace9"));
			assertTrue(traza.contains("hola trace 9"));
			assertTrue(traza.contains("TRACE JMSLogClient$1.go()"));
		} finally {
			server.destroyForcibly().waitFor();
		}
	}

	/**
	 * Builds the command as java, the extra JVM options, this JVM's classpath and
	 * jfactory.util.jms.<main>, with stderr merged into the same output file.
	 */
	private static Process start(File dir, String main, String... jvm) throws Exception {
		java.util.List cmd = new java.util.ArrayList();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.addAll(java.util.Arrays.asList(jvm));
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add("jfactory.util.jms." + main);
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, main + ".out")).start();
	}

	/**
	 * Reads and writes as ISO-8859-1 so each byte maps to one char and back, replacing every 61616
	 * with the chosen port.
	 */
	private void copy(String name, File to, int port) throws Exception {
		try (InputStream in = getClass().getResourceAsStream("/propertyFiles/" + name)) {
			Files.write(to.toPath(), new String(in.readAllBytes(), "ISO-8859-1")
					.replace("61616", String.valueOf(port)).getBytes("ISO-8859-1"));
		}
	}

	/**
	 * Polls every 200 ms for up to 30 s and returns the final content even if the text never
	 * appeared, leaving the caller's assertions to fail.
	 */
	private static String waitFor(File f, String text) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!read(f).contains(text) && System.currentTimeMillis() < end)
			Thread.sleep(200);
		return read(f);
	}

	private static String read(File f) throws Exception {
		return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
	}
}
