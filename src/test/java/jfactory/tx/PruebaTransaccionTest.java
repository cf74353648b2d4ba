/*
 * Runs PruebaTransaccion as its own program in a child JVM and checks its stderr trace. The
 * program must exit with code 0, log logicaNegocio1, the first company row and the transaction
 * time, and show no exception. The database it reads is prepared first in the temporary folder
 * that becomes the child's working directory.
 */
package jfactory.tx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PruebaTransaccionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void muestraLaPrimeraEmpresaYElTiempoDeLaTransaccion() throws Exception {
		// La base H2 ./oracle del directorio de trabajo, a la que lleva el OracleDriver sustituto
		Connection c = DriverManager.getConnection("jdbc:h2:" + tmp.getRoot() + "/oracle;MODE=Oracle", "DBUSER", "PASSWORD");
		// Two rows are inserted, and the expected trace names the first one, Talleres Ruiz S.A.
		c.createStatement().execute("create table EMPRESAS(RAZONSOCIAL varchar(100));"
				+ "insert into EMPRESAS values ('Talleres Ruiz S.A.'), ('Construcciones Garcia S.L.')");
		c.close();
		File err = new File(tmp.getRoot(), "err.txt");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), PruebaTransaccion.class.getName())
				.directory(tmp.getRoot()).redirectOutput(new File(tmp.getRoot(), "out.txt")).redirectError(err).start();
		assertEquals(0, p.waitFor());
		String traza = new String(Files.readAllBytes(err.toPath()));
		// (?s) lets .* cross line breaks, since the expected pieces may sit on different lines of
		// the trace.
		assertTrue(traza, traza.matches("(?s).*logicaNegocio1.*Empresa: Talleres Ruiz S\\.A\\..*Tiempo de tx 0: \\d+ millis.*"));
		assertTrue(traza, !traza.contains("Exception"));
	}
}
