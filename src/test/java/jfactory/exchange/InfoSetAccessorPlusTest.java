/*
 * Builds a three-entry WebSearchInfoSet, with one null summary and a result message holding XML
 * special characters. It then checks that CSV, string arrays, sorting, XML export and import, file
 * output and subsets agree with one another. Each test starts from a fresh conjunto(), so sorting
 * in one test leaves the others untouched. titulosYUrls turns the set's current order into one
 * string for comparison.
 */
package jfactory.exchange;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InfoSetAccessorPlusTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	public static WebSearchInfo info(String t, String s, String u) {
		WebSearchInfo w = new WebSearchInfo();
		w.setTitle(t);
		w.setSummary(s);
		w.setUrl(u);
		return w;
	}

	public static WebSearchInfoSet conjunto() {
		ArrayList l = new ArrayList();
		l.add(info("beta", "dos", "u2"));
		// The null summary must come back null after an XML round trip, show as an empty CSV field
		// and sort ahead of the others in ascending order.
		l.add(info("alfa", null, "u1"));
		l.add(info("beta", "uno", "u3"));
		WebSearchInfoSet set = new WebSearchInfoSet(l);
		// The message mixes & and <, so XML output has to escape it or wrap it in CDATA for it to
		// survive.
		set.setResultInfo(new ResultInfo(false, "OK", "3 & <m>"));
		return set;
	}

	private static String titulosYUrls(InfoSetAccessorPlus set) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < set.getArrayList().size(); i++) {
			WebSearchInfo w = (WebSearchInfo) set.getArrayList().get(i);
			sb.append(w.getTitle()).append('/').append(w.getUrl()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void csvYArraysConLasCabecerasEnElMismoOrden() {
		WebSearchInfoSet set = conjunto();
		String[] cab = set.headersToStringArray();
		assertEquals(3, cab.length);
		String[][] filas = set.toStringArray();
		String csv = set.toCSV(",", "\n");
		String[] lineas = csv.split("\n");
		// Three lines for three entries means the CSV carries no header row.
		assertEquals(3, lineas.length);
		assertEquals(String.join(",", Arrays.asList(set.headersToCSV(",").split(","))).toLowerCase(), String.join(",", cab).toLowerCase());
		for (int c = 0; c < cab.length; c++) {
			assertEquals(cab[c].equals("title") ? "beta" : cab[c].equals("summary") ? "dos" : "u2", filas[0][c]);
			// Appending a space keeps a trailing empty field that split would otherwise drop, so
			// row 1's null summary is compared as an empty field.
			assertEquals(filas[1][c] == null ? "" : filas[1][c], (lineas[1] + " ").split(",")[c].trim());
		}
	}

	@Test
	public void ordenPorUnaYVariasColumnas() {
		WebSearchInfoSet set = conjunto();
		// Descending by url gives u3, u2, u1.
		set.order(InfoSetAccessorPlus.DESC, "url");
		assertEquals("beta/u3 beta/u2 alfa/u1", titulosYUrls(set));
		// Title ascending puts alfa first; the two beta rows tie and fall back to summary
		// descending, so uno (u3) comes before dos (u2).
		set.order(new int[] {InfoSetAccessorPlus.ASC, InfoSetAccessorPlus.DESC}, new String[] {"title", "summary"});
		assertEquals("alfa/u1 beta/u3 beta/u2", titulosYUrls(set));
		// Ascending by summary alone puts alfa's null summary first, then dos before uno.
		set.order(new int[] {InfoSetAccessorPlus.ASC}, new String[] {"summary"});
		assertEquals("alfa/u1 beta/u2 beta/u3", titulosYUrls(set));
	}

	@Test
	public void xmlIdaYVueltaYEnFichero() throws Exception {
		WebSearchInfoSet set = conjunto();
		String xml = set.toXML();
		assertTrue(xml, xml.startsWith("<WebSearchInfoSet>\n<WebSearchInfo>"));
		WebSearchInfoSet copia = new WebSearchInfoSet();
		copia.fromXML(xml);
		assertEquals(titulosYUrls(set), titulosYUrls(copia));
		assertNull(((WebSearchInfo) copia.getArrayList().get(1)).getSummary());
		assertEquals("3 & <m>", copia.getResultInfo().getMessage());
		File f = new File(tmp.getRoot(), "set.xml");
		set.writeXMLToFile(f.getPath());
		// The file holds the same text as toXML; trimming it and adding one newline matches, so
		// toXML ends with exactly one newline.
		assertEquals(xml, Files.readString(f.toPath()).trim() + "\n");

		String plano = set.toPlainXML();
		assertTrue(plano, plano.startsWith("<WebSearchInfoSet>\n<WebSearchInfo>") && plano.contains("<Title><![CDATA[alfa]]></Title>"));
		assertTrue(plano, plano.endsWith("<Message><![CDATA[3 & <m>]]></Message></ResultInfo></WebSearchInfoSet>\n"));
		ArrayListData datos = new ArrayListData();
		datos.add(info("t", null, null));
		// subset(0, 0) holds exactly the first entry, and the expected text shows that it keeps
		// the set's ResultInfo.
		datos.add(set.subset(0, 0));
		datos.add(new ResultInfo("E"));
		datos.add("linea\tuno");
		datos.add(7);
		// Null fields are omitted. The set's plain XML already ends in a newline, so the list adds
		// a second one. The ResultInfo gets no newline of its own, the tab in the string becomes a
		// space, and a non-string value is wrapped together with its class name.
		assertEquals("<WebSearchInfo><Title><![CDATA[t]]></Title></WebSearchInfo>\n"
				+ "<WebSearchInfoSet>\n" + ((InfoAccessor) set.getArrayList().get(0)).toPlainXML() + "\n"
				+ "<ResultInfo><error>false</error><SubCode>OK</SubCode><Message><![CDATA[3 & <m>]]></Message></ResultInfo></WebSearchInfoSet>\n\n"
				+ "<ResultInfo><error>true</error><SubCode>E</SubCode></ResultInfo>"
				+ "<StringData>linea uno</StringData>\n"
				+ "<jfVal><jfClass>java.lang.Integer</jfClass><jfObj>7</jfObj></jfVal>\n", datos.toXML());
		ArrayListData cadena = new ArrayListData();
		cadena.add("a & <b>");
		assertEquals("<StringData>a &amp; &lt;b&gt;</StringData>\n", cadena.toXML());
		// For a plain string, the namespace, prefix and pattern arguments change nothing in the
		// output.
		assertEquals(cadena.toXML(), cadena.toXML("urn:d", "d", ".*"));
		assertEquals(cadena.toXML(), cadena.toXML("urn:c", "c", ".*", "urn:r", "r"));
	}

	@Test
	public void subconjuntoDeLaMismaClase() {
		WebSearchInfoSet set = conjunto();
		assertArrayEquals(set.headersToStringArray(), set.subset(0, 1).headersToStringArray());
		InfoSetAccessor base = new InfoSetAccessor(set.getArrayList()) { };
		// subset returns the runtime class of the set, here the anonymous subclass, rather than
		// InfoSetAccessor itself.
		assertSame(base.getClass(), base.subset(1, 2).getClass());
	}
}
