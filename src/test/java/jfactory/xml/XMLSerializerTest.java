package jfactory.xml;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jfactory.RunMain;
import jfactory.exchange.InfoSetAccessorPlusTest;
import jfactory.exchange.ResultInfo;
import jfactory.exchange.WebSearchInfo;
import jfactory.exchange.WebSearchInfoSet;
import jfactory.jbean.BaseJBeanTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLSerializerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainRecuperaElArrayDeCadenas() throws Exception {
		// main prints the recovered array one element per line; carriage returns are dropped so
		// the check holds on any platform.
		assertEquals("0\n1\n2\n3\n4\n", RunMain.run(tmp.getRoot(), "jfactory.xml.XMLSerializer").replace("\r", ""));
	}

	private static Object idaYVuelta(Object o) {
		return XMLSerializer.xmlToObject(XMLSerializer.objectToXML(o));
	}

	@Test
	public void valoresListasEInfos() {
		// Characters that are special in XML and in URL encoding survive the trip.
		assertEquals("a & <b> +%", idaYVuelta("a & <b> +%"));
		assertNull(idaYVuelta(null));
		assertEquals(new Date(1234567L), idaYVuelta(new Date(1234567L)));
		assertEquals(new java.sql.Timestamp(99L), idaYVuelta(new java.sql.Timestamp(99L)));
		assertEquals(Long.valueOf(5), idaYVuelta(Long.valueOf(5)));
		assertArrayEquals(new byte[] {0, -1, 65}, (byte[]) idaYVuelta(new byte[] {0, -1, 65}));
		// Nested arrays keep their component type: the inner String[] comes back as String[], and
		// null slots stay null.
		Object[] a = (Object[]) idaYVuelta(new Object[] {"x", null, new String[] {"y", "z"}, Integer.valueOf(3)});
		assertEquals("x", a[0]);
		assertNull(a[1]);
		assertArrayEquals(new String[] {"y", "z"}, (String[]) a[2]);
		assertEquals(Integer.valueOf(3), a[3]);
		ArrayList l = new ArrayList(Arrays.asList("p", null, new ArrayList(Arrays.asList("q")), Boolean.TRUE));
		assertEquals(l, idaYVuelta(l));
		// An unmodifiable list comes back as an equal list of the same elements.
		assertEquals(Arrays.asList("r", "s"), idaYVuelta(Collections.unmodifiableList(Arrays.asList("r", "s"))));
		// An object of a type the serializer does not handle becomes an empty jfVal marked
		// serialized="false".
		assertEquals("<jfVal serialized=\"false\"/>", XMLSerializer.objectToXML(new Object()).toString());

		WebSearchInfo w = (WebSearchInfo) idaYVuelta(InfoSetAccessorPlusTest.info("t & t", null, "u"));
		assertEquals("t & t", w.getTitle());
		assertNull(w.getSummary());
		ResultInfo r = (ResultInfo) idaYVuelta(new ResultInfo(true, "E", "m"));
		assertEquals("E", r.getSubCode());
		WebSearchInfoSet set = (WebSearchInfoSet) idaYVuelta(InfoSetAccessorPlusTest.conjunto());
		assertEquals(3, set.getArrayList().size());
		assertEquals("u3", ((WebSearchInfo) set.getArrayList().get(2)).getUrl());
		assertEquals("OK", set.getResultInfo().getSubCode());
	}

	/** HttpServletRequest y HttpSession de prueba sobre tablas. */
	private static Object peticion(final Class c, final Hashtable attrs, final Hashtable params, final Object session) {
		// Calls are dispatched by method name; getSession returns the session object given here.
		return Proxy.newProxyInstance(c.getClassLoader(), new Class[] {c}, (p, m, args) -> {
			switch (m.getName()) {
			case "getSession": return session;
			case "getAttributeNames": return attrs.keys();
			case "getAttribute": return attrs.get(args[0]);
			case "setAttribute": return attrs.put(args[0], args[1]);
			case "getParameterNames": return params.keys();
			// A parameter may be stored as a String or a String[]: getParameter returns the first
			// element of an array, and getParameterValues wraps a single String in a one-element
			// array.
			case "getParameter": return params.get(args[0]) instanceof String[] ? ((String[]) params.get(args[0]))[0] : params.get(args[0]);
			case "getParameterValues": return params.get(args[0]) instanceof String[] ? params.get(args[0]) : new String[] {(String) params.get(args[0])};
			}
			throw new UnsupportedOperationException(m.getName());
		});
	}

	@Test
	public void peticionEnXMLYDeVueltaALosAtributos() throws Exception {
		Hashtable sesion = new Hashtable(), attrs = new Hashtable(), params = new Hashtable();
		sesion.put("usuario", "ana");
		sesion.put("info", InfoSetAccessorPlusTest.info("t", "s", "u"));
		sesion.put("bean", new BaseJBeanTest.JBean());
		sesion.put("javax.servlet.x", "fuera");
		params.put("q", "a b&c");
		params.put("x<y>&z", "1");
		params.put("casillas", new String[] {"1", "2"});
		attrs.put("fecha", new Date(5L));
		attrs.put("lista", new ArrayList(Arrays.asList("x", "y")));
		attrs.put("otro", new Object());
		HttpSession s = (HttpSession) peticion(HttpSession.class, sesion, null, null);
		// The session proxy has no parameter table, so the serializer must only use its attribute
		// methods.
		String xml = XMLSerializer.requestToXML((HttpServletRequest) peticion(HttpServletRequest.class, attrs, params, s));
		assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?><jfRequest version=\"1.0.3\"><jfSession>"));
		// Parsing the text shows it is well-formed XML, even with the parameter name x<y>&z.
		new DOMParser().parse(new org.xml.sax.InputSource(new java.io.StringReader(xml)));
		Hashtable destino = new Hashtable();
		// The target's attribute table starts empty, so every key in it came from the XML.
		XMLSerializer.xmlToRequest(xml, (HttpServletRequest) peticion(HttpServletRequest.class, destino, null, null));
		// Of the sources, only javax.servlet.x, the bean and the plain Object are missing; session
		// attributes, parameters and request attributes all become attributes of the target.
		assertEquals(new java.util.TreeSet(Arrays.asList("usuario", "info", "q", "x<y>&z", "casillas", "fecha", "lista")), new java.util.TreeSet(destino.keySet()));
		assertEquals("1", destino.get("x<y>&z"));
		// A multi-valued parameter comes back as a String[], and a single one as a String.
		assertArrayEquals(new String[] {"1", "2"}, (String[]) destino.get("casillas"));
		assertEquals("ana", destino.get("usuario"));
		assertEquals("s", ((WebSearchInfo) destino.get("info")).getSummary());
		assertEquals("a b&c", destino.get("q"));
		assertEquals(new Date(5L), destino.get("fecha"));
		assertEquals(attrs.get("lista"), destino.get("lista"));
		assertNull(XMLSerializer.requestToXML(null));
	}
}
