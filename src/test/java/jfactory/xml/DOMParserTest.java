/*
 * Parses an ISO-8859-1 document with DOMParser and checks what XMLTextWriter writes back, both for
 * the whole document and for one element, and that the written bytes parse again to the same text.
 * The shared check runs with the static runningInWas35 flag off and then on; the After method
 * resets it because a static value outlives the test. A further test checks that characters
 * outside Latin-1 become numeric references.
 */
package jfactory.xml;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringWriter;

import jfactory.RunMain;
import jfactory.ejb.PortableContext;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class DOMParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Holds an escaped attribute, a comment, text with escapes and quotes, an empty element, a
	 * processing instruction and a CDATA section.
	 */
	static final String CUERPO = "<raiz a=\"1 &amp; 2\"><!--nota--><hijo>texto &lt;x&gt; \"a\u00f1o\"</hijo><vacio/>"
			+ "<?pi datos?><![CDATA[a<b]]></raiz>";

	@After
	public void fuera() {
		PortableContext.runningInWas35 = false;
	}

	private void parseaYEscribe(boolean was35) throws Exception {
		PortableContext.runningInWas35 = was35;
		File f = RunMain.write(new File(tmp.getRoot(), "e.xml"), "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" + CUERPO);
		DOMParser p = new DOMParser();
		p.parse(f.getPath());
		Document doc = p.getDocument();
		// On output, only the quotes around año change, into &quot;; the encoding name becomes
		// lower case.
		String esperado = "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>" + CUERPO.replace("\"a\u00f1o\"", "&quot;a\u00f1o&quot;");
		assertEquals(esperado, XMLTextWriter.toString(doc));
		StringWriter w = new StringWriter();
		// The first child of raiz is the comment, so its next sibling is hijo.
		XMLTextWriter.write(doc.getDocumentElement().getFirstChild().getNextSibling(), w);
		assertEquals("<hijo>texto &lt;x&gt; &quot;a\u00f1o&quot;</hijo>", w.toString());
		// lo escrito se vuelve a leer igual
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		XMLTextWriter.write(doc, os);
		p = new DOMParser();
		p.parse(new java.io.ByteArrayInputStream(os.toByteArray()));
		assertEquals(esperado, XMLTextWriter.toString(p.getDocument()));
	}

	@Test
	public void caracteresFueraDeLatin1ComoReferencias() throws Exception {
		DOMParser p = new DOMParser();
		// U+20AC is written as &#8364;, and the surrogate pair for U+1F600 becomes a single
		// &#128512; rather than one reference per UTF-16 unit.
		p.parse(new java.io.ByteArrayInputStream("<r a=\"\u20ac\">\u20ac \ud83d\ude00</r>".getBytes("UTF-8")));
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		XMLTextWriter.write(p.getDocument(), os);
		assertEquals("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?><r a=\"&#8364;\">&#8364; &#128512;</r>", os.toString("ISO-8859-1"));
	}

	@Test
	public void conXerces() throws Exception {
		parseaYEscribe(false);
	}

	@Test
	public void enWebSphere35() throws Exception {
		parseaYEscribe(true);
	}
}
