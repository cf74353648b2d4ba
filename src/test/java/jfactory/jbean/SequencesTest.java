/*
 * Checks that Sequences hands out increasing ids and records reserved blocks in the SEQUENCES
 * table. It does so by running main in a child JVM whose working directory is a temporary folder,
 * so the H2 file database ./jbean is created fresh there. run starts the child, requires exit code
 * 0 and returns what main printed. A second run reuses the same folder and database.
 */
package jfactory.jbean;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SequencesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Corre en una VM nueva (directorio de trabajo: el de la base jbean): Sequences es lo primero que se llama. */
	public static void main(String[] args) throws Exception {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 150; i++)
			sb.append(Sequences.getNextLongId("A")).append(',');
		sb.append(Sequences.getNextStringId("B"));
		// La misma secuencia en otra base empieza en la suya
		jfactory.util.Propiedades p = PropApplication.getPropiedades();
		p.put("jfactory.comm.connector.DataSource.otra.driver", "org.h2.Driver");
		p.put("jfactory.comm.connector.DataSource.otra.url", "jdbc:h2:./otra;INIT=RUNSCRIPT FROM 'classpath:/sql/sequences.sql'");
		p.put("jfactory.comm.connector.DataSource.otra.user", "sa");
		p.put("jfactory.comm.connector.DataSource.otra.password", "");
		sb.append(',').append(Sequences.getNextLongId("otra", "A"));
		Connection c = DriverManager.getConnection("jdbc:h2:./jbean", "sa", "");
		ResultSet rs = c.createStatement().executeQuery("select NAME, LONG_SEQ from SEQUENCES order by NAME");
		while (rs.next())
			sb.append(' ').append(rs.getString(1)).append('=').append(rs.getLong(2));
		c.close();
		System.out.print(sb);
	}

	private String run() throws Exception {
		File out = new File(tmp.getRoot(), "out.txt");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), SequencesTest.class.getName())
				.directory(tmp.getRoot()).redirectOutput(out).redirectError(new File(tmp.getRoot(), "err.txt")).start();
		// A non-zero exit means main threw; its trace goes to err.txt.
		assertEquals(0, p.waitFor());
		return new String(Files.readAllBytes(out.toPath()));
	}

	@Test
	public void idsCrecientesPorBloquesGuardadosEnSequences() throws Exception {
		StringBuffer esperado = new StringBuffer();
		for (int i = 1; i <= 150; i++)
			esperado.append(i).append(',');
		// Ids 1 to 150 come from A, yet LONG_SEQ stores 201, the first id past the last reserved
		// block. B handed out one id and stores 101, and the otra database's A starts at its own
		// 1.
		assertEquals(esperado + "1,1 A=201 B=101", run());
		// Otra VM sigue tras el bloque reservado por la anterior
		assertEquals("201,202,", run().substring(0, 8));
	}
}
