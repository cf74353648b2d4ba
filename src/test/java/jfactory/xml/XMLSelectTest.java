/*
 * Checks XMLSelect's path queries over a small tax-form document in two ways: through its main,
 * run in a child process, and through its static getters. The getters take a Log for tracing (here
 * a DummieLog), a context node and a path relative to it. They return text, numbers in Spanish
 * format, a date or a node iterator.
 */
package jfactory.xml;

import static org.junit.Assert.*;

import java.io.File;
import java.text.SimpleDateFormat;

import jfactory.RunMain;
import jfactory.util.DummieLog;
import jfactory.util.Log;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.traversal.NodeIterator;

public class XMLSelectTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Numbers use a dot for thousands and a comma for decimals, so 1.234,56 reads as 1234.56 and
	 * 1.200 as 1200.
	 */
	static final String MODELO = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><modelo600><declaracion>"
			+ "<Liquidacion><base>1.234,56</base><cuotas>1.200</cuotas></Liquidacion><Detalle><fecha>15/03/2004</fecha></Detalle>"
			+ "<lista_intervinientes><interviniente tipo=\"Sujeto pasivo\"><nif>12345678Z</nif></interviniente>"
			+ "<interviniente tipo=\"Presentador\"><nif>87654321X</nif></interviniente></lista_intervinientes>"
			+ "</declaracion></modelo600>";

	@Test
	public void mainLeeElModeloDeLaCarpetaPruebas() throws Exception {
		RunMain.write(new File(tmp.getRoot(), "pruebas/modelo600.xml"), MODELO);
		// The child's working dir is tmp/src/jfactory/xml, three levels below tmp, where
		// pruebas/modelo600.xml was written.
		File dir = tmp.newFolder("src", "jfactory", "xml");
		String out = RunMain.run(dir, "jfactory.xml.XMLSelect");
		assertTrue(out, out.contains("liquidacion=[Liquidacion: null]"));
		assertTrue(out, out.contains("presentador=[interviniente: null]"));
		assertTrue(out, out.contains("codigo=87654321X"));
		// The output must hold no message about a caught exception.
		assertFalse(out, out.contains("Capturada"));
	}

	@Test
	public void consultasConTrazaYNumerosEnFormatoEspanol() throws Exception {
		DOMParser p = new DOMParser();
		p.parse(new java.io.ByteArrayInputStream(MODELO.getBytes("ISO-8859-1")));
		Document doc = p.getDocument();
		Log log = new DummieLog();
		// The path is taken relative to the document node and yields the two interviniente
		// elements in document order.
		NodeIterator it = XMLSelect.selectNodes(log, doc, "declaracion/lista_intervinientes/interviniente");
		assertEquals("12345678Z", it.nextNode().getTextContent());
		assertNotNull(it.nextNode());
		assertNull(it.nextNode());
		// la traza lee el resultado antes que getString
		assertEquals("87654321X", XMLSelect.getString(log, doc, "declaracion/lista_intervinientes/interviniente[@tipo=\"Presentador\"]/nif"));
		assertEquals(1234.56, XMLSelect.getDouble(log, doc.getDocumentElement(), "declaracion/Liquidacion/base"), 0);
		assertEquals(1200, XMLSelect.getInteger(log, doc.getDocumentElement(), "declaracion/Liquidacion/cuotas"));
		// A path that matches nothing gives 0 from getInteger and null from getDate.
		assertEquals(0, XMLSelect.getInteger(log, doc.getDocumentElement(), "declaracion/nada"), 0);
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		assertEquals(sdf.parse("15/03/2004"), XMLSelect.getDate(log, doc.getDocumentElement(), "declaracion/Detalle/fecha", sdf));
		assertNull(XMLSelect.getDate(log, doc.getDocumentElement(), "declaracion/nada", sdf));
		// A malformed path gives null rather than an exception.
		assertNull(XMLSelect.getXObject(log, doc, "declaracion["));
	}
}
