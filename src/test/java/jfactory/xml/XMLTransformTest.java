/*
 * Writes pruebas/ejemplo-ok.xml and pruebas/transformacion.xsl under tmp, runs XMLTransform's main
 * in a child process from tmp/src/jfactory/xml, and checks the result line it prints.
 */
package jfactory.xml;

import static org.junit.Assert.assertTrue;

import java.io.File;

import jfactory.RunMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLTransformTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainTransformaElEjemploDeLaCarpetaPruebas() throws Exception {
		RunMain.write(new File(tmp.getRoot(), "pruebas/ejemplo-ok.xml"),
				"<pedido><linea cantidad=\"2\">Tornillos</linea><linea cantidad=\"5\">Tuercas</linea></pedido>");
		// The stylesheet turns each linea into an item whose n copies cantidad, so cantidad="2"
		// Tornillos becomes <item n="2">Tornillos</item>.
		RunMain.write(new File(tmp.getRoot(), "pruebas/transformacion.xsl"),
				"<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
				+ "<xsl:template match=\"/pedido\"><lista><xsl:for-each select=\"linea\"><item n=\"{@cantidad}\">"
				+ "<xsl:value-of select=\".\"/></item></xsl:for-each></lista></xsl:template></xsl:stylesheet>");
		File dir = tmp.newFolder("src", "jfactory", "xml");
		String out = RunMain.run(dir, "jfactory.xml.XMLTransform");
		assertTrue(out, out.contains("resultado=<lista><item n=\"2\">Tornillos</item><item n=\"5\">Tuercas</item></lista>"));
	}
}
