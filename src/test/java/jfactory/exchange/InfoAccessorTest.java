/*
 * Tests the text forms of the info classes. toXML URL-encodes each value and fromXML decodes it
 * back, toPlainXML puts raw values in CDATA and can prefix element names with namespaces chosen by
 * a pattern, and toCSV and toStringArray give the values in order.
 */
package jfactory.exchange;

import static org.junit.Assert.*;

import org.junit.Test;

public class InfoAccessorTest {

	@Test
	public void resultInfoEnXML() throws Exception {
		ResultInfo r = new ResultInfo(true, "E01", "Fallo: a & b <c>");
		r.setErrorPage("/error.jsp?x=1&y=2");
		// Values are form-encoded, space as + and & as %26; the root is the class name and the
		// error flag comes first.
		assertEquals("<ResultInfo><error>true</error><SubCode>E01</SubCode><Message>Fallo%3A+a+%26+b+%3Cc%3E</Message>"
				+ "<ErrorPage>%2Ferror.jsp%3Fx%3D1%26y%3D2</ErrorPage></ResultInfo>", r.toXML());
		ResultInfo copia = new ResultInfo();
		copia.fromXML(r.toXML());
		// The round trip is checked through toString, which covers every field at once.
		assertEquals(r.toString(), copia.toString());
		// A null subcode writes no element; plain XML leaves the markup inside CDATA as it is.
		assertEquals("<ResultInfo><error>false</error><Message><![CDATA[<b>ok</b>]]></Message></ResultInfo>",
				new ResultInfo(false, null, "<b>ok</b>").toPlainXML());
	}

	@Test
	public void infoEnXMLIdaYVuelta() throws Exception {
		PaginationInfo p = new PaginationInfo();
		p.setOrderObject("a & <b>");
		p.setNextResults(true);
		p.setPageSelected(3);
		// A count beyond int range survives; unset fields come back null and write no element,
		// such as Column.
		p.setNumberOfResultsObject(Long.valueOf(12345678901L));
		p.setResultInfo(new ResultInfo("E02"));
		String xml = p.toXML();
		assertTrue(xml, xml.startsWith("<PaginationInfo>") && xml.endsWith("<ResultInfo><error>true</error><SubCode>E02</SubCode></ResultInfo></PaginationInfo>"));
		assertTrue(xml, xml.contains("<Order>a+%26+%3Cb%3E</Order>"));
		assertFalse(xml, xml.contains("Column"));
		PaginationInfo q = new PaginationInfo();
		q.fromXML(xml);
		assertEquals("a & <b>", q.getOrder());
		assertEquals(Boolean.TRUE, q.getNextResultsObject());
		assertNull(q.getPreviousResultsObject());
		assertEquals(3, q.getPageSelected());
		assertEquals(12345678901L, q.getNumberOfResults());
		assertEquals("E02", q.getResultInfo().getSubCode());
		assertArrayEquals(p.toStringArray(), q.toStringArray());
	}

	@Test
	public void csvYXMLPlanoConEspaciosDeNombres() {
		WebSearchInfo w = new WebSearchInfo();
		w.setTitle("T<1>");
		w.setUrl("u");
		String[] valores = w.toStringArray();
		assertEquals(3, valores.length);
		// Three values are joined by the separator with null as empty and a trailing separator
		// after the last.
		assertEquals(String.join(";", java.util.Arrays.asList(valores)).replace("null", "") + ";", w.toCSV(";"));
		String plano = w.toPlainXML();
		assertTrue(plano, plano.startsWith("<WebSearchInfo>") && plano.contains("<Title><![CDATA[T<1>]]></Title>") && !plano.contains("Summary"));
		// Elements whose names match the pattern T.* get prefix d; Url does not match and keeps no
		// prefix.
		plano = w.toPlainXML("urn:d", "d", "T.*");
		assertTrue(plano, plano.startsWith("<WebSearchInfo xmlns:d=\"urn:d\">"));
		assertTrue(plano, plano.contains("<d:Title><![CDATA[T<1>]]></d:Title>") && plano.contains("<Url><![CDATA[u]]></Url>"));
		// In the five-argument form, elements matching Url get c, the root and the others get r,
		// and the root declares both namespaces.
		plano = w.toPlainXML("urn:c", "c", "Url", "urn:r", "r");
		assertTrue(plano, plano.startsWith("<r:WebSearchInfo xmlns:r=\"urn:r\" xmlns:c=\"urn:c\">") && plano.endsWith("</r:WebSearchInfo>"));
		assertTrue(plano, plano.contains("<c:Url><![CDATA[u]]></c:Url>") && plano.contains("<r:Title>"));
	}
}
