/*
 * Exercises Propiedades: loading a file with typed getters and defaults, key lookup with an
 * environment suffix, sub-properties inherited from parent levels, and store/load and
 * serialization round trips. Keys written with '.' and '/' are treated as the same key, and a Log
 * stored in the properties stays out of serialized copies.
 */
package jfactory.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropiedadesTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test public void cargaDeFicheroYGettersConDefecto() throws Exception {
		File f = tmp.newFile("app.properties");
		// The file is ISO-8859-1; values wrapped in matching double or single quotes lose them,
		// even with a space after the closing quote, while quotes inside a value stay.
		Files.write(f.toPath(), ("nombre = \"con comillas\" \nsimple='x'\nmedio=a\"b\"\nn=42\nbad=abc\nlargo=9000000000\n"
				+ "real=1.5\nsi1=si\nsi2=1\nsi3=TRUE\nno1=no\n").getBytes("ISO-8859-1"));
		Propiedades p = new Propiedades(f.getPath());
		assertEquals("con comillas", p.getString("nombre"));
		assertEquals("x", p.getString("simple"));
		assertEquals("a\"b\"", p.getString("medio"));
		// Loading from a file also stores its folder under CLAVE_DIRECTORIO_TRABAJO.
		assertEquals(f.getParent(), p.getString(Propiedades.CLAVE_DIRECTORIO_TRABAJO));
		assertEquals("def", p.getString("falta", "def"));
		assertEquals(42, p.getInt("n", 0));
		// A value that does not parse gives the default; getInt with no default gives -1 for a
		// missing key.
		assertEquals(7, p.getInt("bad", 7));
		assertEquals(-1, p.getInt("falta"));
		// 9000000000 does not fit in an int but reads as a long.
		assertEquals(9000000000L, p.getLong("largo", 0));
		assertEquals(3L, p.getLong("falta", 3));
		assertEquals(1.5f, p.getFloat("real", 0f), 0f);
		assertEquals(2.5, p.getDouble("bad", 2.5), 0);
		// si, 1 and TRUE all count as true; a missing key with no default is false.
		assertTrue(p.getBoolean("si1") && p.getBoolean("si2") && p.getBoolean("si3"));
		assertFalse(p.getBoolean("no1", true));
		assertTrue(p.getBoolean("falta", true));
		assertFalse(p.getBoolean("falta"));
		// Las claves con '/' y con '.' son la misma.
		p.putString("a.b.c", "v");
		assertEquals("v", p.getString("a/b/c"));
	}

	@Test public void entornoSobreescribeLaClave() {
		// With the suffix .pro, getString tries key + ".pro" first and falls back to the plain
		// key; the finally clears the property so other tests see no suffix.
		System.setProperty(Propiedades.CLAVE_PROPIEDAD_ENTORNO, ".pro");
		try {
			Propiedades p = new Propiedades();
			p.putString("url", "desarrollo");
			p.putString("url.pro", "produccion");
			p.putString("usuario", "comun");
			assertEquals("produccion", p.getString("url"));
			assertEquals("comun", p.getString("usuario"));
			p.setEntorno("");
			assertEquals("desarrollo", p.getString("url"));
		} finally {
			System.clearProperty(Propiedades.CLAVE_PROPIEDAD_ENTORNO);
		}
	}

	@Test public void subPropiedadesHeredanDeLosNivelesSuperiores() {
		Propiedades p = new Propiedades();
		String[] claves = {"raiz", "a.x", "a.b.y", "a.b.c.z", "a.b.c.d.w", "a.q.r", "otro.k"};
		for (int i = 0; i < claves.length; i++)
			p.putString(claves[i], claves[i]);
		// Under a.b.c the result keeps the keys on every ancestor level (raiz, a.x, a.b.y) and all
		// keys below a.b.c, but no other branch such as a.q.r or otro.k.
		assertEquals(new TreeSet(Arrays.asList(new String[] {"raiz", "a.x", "a.b.y", "a.b.c.z", "a.b.c.d.w"})),
				new TreeSet(p.getSubProperties("a.b.c").keySet()));
		assertEquals("a.b.c.d.w", p.getSubProperties("a.b.c").getProperty("a.b.c.d.w"));
		// Removing a.b drops a.b.y, a.b.c.z and a.b.c.d.w and keeps the rest.
		p.removeSubProperties("a.b");
		assertEquals(new TreeSet(Arrays.asList(new String[] {"raiz", "a.x", "a.q.r", "otro.k"})), new TreeSet(p.keySet()));
	}

	@Test public void storeYLoadConservanLosValores() throws Exception {
		Propiedades p = new Propiedades();
		// A key with spaces, and a value with separator, comment, tab and newline characters,
		// check escaping in store; the next entry adds non-ASCII letters and a backslash.
		p.putString("clave con espacios", " valor=raro: #1\tcon\nsaltos");
		p.putString("eñe", "año \\ barra");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		p.store(bytes, "cabecera");
		assertTrue(bytes.toString("ISO-8859-1").startsWith("#cabecera"));
		Propiedades q = new Propiedades();
		q.load(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals(2, q.size());
		// The value's leading space is not kept, so it is compared trimmed.
		assertEquals(" valor=raro: #1\tcon\nsaltos".trim(), q.getString("clave con espacios"));
		assertEquals("año \\ barra", q.getString("eñe"));
		// Al serializarse se excluye el Log, que se queda en el original.
		Log log = (Log) Proxy.newProxyInstance(Log.class.getClassLoader(), new Class[] {Log.class}, (o, m, a) -> null);
		q.put("jfactory.util.Log.objetoLog", log);
		bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(q);
		Propiedades r = (Propiedades) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		// The Log entry is left out of the copy, leaving 2 entries.
		assertEquals(2, r.size());
		assertEquals("año \\ barra", r.getString("eñe"));
		assertSame(log, q.get("jfactory.util.Log.objetoLog"));
	}
}
