/*
 * Covers assorted jfactory.util helpers: the Tokenizer, Date parsing and formatting, Array.sort,
 * JCrono, Queue and BlockingQueue, ThreadPool, TimeThread, TimeoutHashtable and the efficient
 * SecureRandom provider. Code that traces is given the proxy Log from registro, which records each
 * write in trazas for the assertions to inspect. Timing-dependent checks poll through esperar or
 * use lower bounds on elapsed time.
 */
package jfactory.util;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jfactory.util.fast.FastSecureRandomProvider;

import org.junit.Test;

/** Tokenizer, Date, Array, JCrono, colas, ThreadPool, TimeThread, TimeoutHashtable y FastSecureRandomSpi. */
public class UtilTest {

	/**
	 * JUnit 4 creates a new instance for each test, so each test starts with an empty list.
	 */
	final List trazas = Collections.synchronizedList(new ArrayList());

	/** Log que guarda "nivel mensaje" de cada escritura. */
	Log registro(final int nivel) {
		// getLevel answers the given level, and each write call records its first and last
		// arguments, which for writeTrace are level and message.
		return (Log) Proxy.newProxyInstance(Log.class.getClassLoader(), new Class[] {Log.class}, (p, m, a) -> {
			if (m.getName().equals("getLevel")) return nivel;
			if (m.getName().startsWith("write")) trazas.add(a[0] + " " + a[a.length - 1]);
			return null;
		});
	}

	static void esperar(java.util.function.BooleanSupplier cond) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about 5 seconds, then asserts, so a condition that never
		// holds fails the test.
		for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(cond.getAsBoolean());
	}

	static Calendar cal(java.util.Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c;
	}

	@Test public void tokenizerDelimitado() throws Exception {
		Tokenizer t = new Tokenizer("ana;;12;3.5;x", ";");
		assertEquals("ana", t.nextToken());
		// Two delimiters in a row give an empty token.
		assertEquals("", t.nextToken());
		assertEquals(12, t.nextTokenInt());
		assertEquals(3.5, t.nextTokenDouble(), 0);
		assertTrue(t.hasMoreTokens());
		assertThrows(NumberFormatException.class, () -> t.nextTokenInt());
		// The token that failed to parse was consumed, so none are left.
		assertFalse(t.hasMoreTokens());
		// Con Log el error se traza y se devuelve 0.
		Tokenizer conLog = new Tokenizer("7;y", ";", registro(30));
		assertEquals(7, conLog.nextTokenInt());
		// With a Log the parse error is traced at level 10 and the result is 0 instead of an
		// exception.
		assertEquals(0, conLog.nextTokenInt());
		assertEquals(1, trazas.size());
		assertTrue(trazas.get(0).toString().startsWith("10 [2, 3]=y"));
	}

	@Test public void tokenizerLongitudFija() throws Exception {
		// Fields: ABC (3), 00123 (5) = 123, 25122003 (8) = 25 December 2003, 000150 (6) with 2
		// decimals = 1.5, 0042 (4) = 42; 3+5+8+6+4 = 26, the final position.
		Tokenizer t = new Tokenizer("ABC00123251220030001500042", "");
		assertEquals("ABC", t.nextTokenFijo(3));
		assertEquals(123, t.nextIntFijo(5, "#"));
		Calendar c = cal(t.nextDateFijo(8, "ddMMyyyy"));
		// Calendar months count from 0, so December is 11.
		assertEquals(Arrays.asList(25, 11, 2003), Arrays.asList(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR)));
		assertEquals(1.5, t.nextDoubleFijo(6, 2), 0);
		assertEquals(42L, t.nextLongFijo(4, "#"));
		assertEquals(26, t.getPosicionActual());
		assertThrows(IndexOutOfBoundsException.class, () -> t.nextTokenFijo(1));
	}

	@Test public void dateParseYFormato() throws Exception {
		Date d = Date.parse("25/12/2003", "dd/mm/yyyy"); // 'm' tambien es mes
		assertEquals("2003-12-25", Date.toString(d, "yyyy-MM-dd"));
		assertEquals("251203", d.toString("ddmmyy"));
		// February 31 is rejected rather than rolled into March.
		assertThrows(ParseException.class, () -> Date.parse("31/02/2003", "dd/MM/yyyy"));
		// Separator styles, two- and four-digit years, compact forms and year-first order must all
		// give the same date.
		String[] formas = {"25/12/2003", "25-12-03", "25.12.2003", "25 12 2003", "251203", "25122003", "2003-12-25"};
		for (int i = 0; i < formas.length; i++)
			assertEquals(formas[i], d, Date.parseAny(formas[i]));
		assertThrows(ParseException.class, () -> Date.parseAny("no es una fecha"));
		// Varios hilos con los mismos formatos a la vez.
		final List fallos = Collections.synchronizedList(new ArrayList());
		Thread[] hilos = new Thread[4];
		for (int h = 0; h < hilos.length; h++) {
			final int dia = h + 10;
			// Each thread parses and formats its own day at the same time as the others; a wrong
			// day or an exception is recorded.
			hilos[h] = new Thread(() -> {
				for (int i = 0; i < 2000; i++)
					try {
						Date f = Date.parse(dia + "/12/2003", "dd/MM/yyyy");
						if (!Date.toString(f, "dd/MM/yyyy").equals(dia + "/12/2003")) fallos.add(f);
					} catch (Exception e) { fallos.add(e); }
			});
			hilos[h].start();
		}
		for (int h = 0; h < hilos.length; h++) hilos[h].join();
		assertEquals(fallos.isEmpty() ? "" : fallos.get(0).toString(), 0, fallos.size());
	}

	@Test public void arraySort() {
		Random r = new Random(42);
		// Sizes cover empty, single, tiny and larger arrays with values below 20, so duplicates
		// occur; each array is then sorted again from reverse order.
		int[] tamanos = {0, 1, 2, 3, 7, 64, 257};
		for (int i = 0; i < tamanos.length; i++) {
			Integer[] a = new Integer[tamanos[i]];
			for (int j = 0; j < a.length; j++) a[j] = r.nextInt(20);
			Integer[] esperado = (Integer[]) a.clone();
			Arrays.sort(esperado);
			Array.sort(a, (x, y) -> ((Integer) x).compareTo((Integer) y));
			assertArrayEquals(esperado, a);
			Collections.reverse(Arrays.asList(a));
			Array.sort(a, (x, y) -> ((Integer) x).compareTo((Integer) y));
			assertArrayEquals(esperado, a);
		}
	}

	@Test public void jcrono() throws Exception {
		JCrono crono = new JCrono(registro(30), "prueba");
		Thread.sleep(30);
		crono.set("primero");
		Thread.sleep(60);
		crono.set("segundo");
		crono.showTimes(40); // por encima del nivel del log: no escribe
		assertTrue(trazas.isEmpty());
		crono.showTimes();
		String s = trazas.get(0).toString();
		assertTrue(s, s.startsWith("30 ") && s.contains("Nombre del Crono: __________________ prueba"));
		assertTrue(s, s.contains("Numero de tiempos en este crono: ___ 2"));
		Matcher total = Pattern.compile("Tiempo total del Crono: _+ (\\d+) mS").matcher(s);
		// The two sleeps add up to at least 90 ms.
		assertTrue(total.find() && Integer.parseInt(total.group(1)) >= 90);
		Matcher fila = Pattern.compile("\\| +\\d+ \\| (\\w+) +\\| +(\\d+) \\| +(\\d+)%").matcher(s);
		int porcentaje = 0;
		List textos = new ArrayList();
		while (fila.find()) {
			textos.add(fila.group(1));
			porcentaje += Integer.parseInt(fila.group(3));
		}
		assertEquals(Arrays.asList("primero", "segundo"), textos);
		// Row percentages are rounded, so their sum may fall slightly below 100.
		assertTrue(s, porcentaje >= 98 && porcentaje <= 100);
		crono.start();
		Thread.sleep(30);
		crono.stop();
		// stop traces the time since start as a separate message.
		Matcher stop = Pattern.compile("^30 Tiempo invertido: (\\d+) mS\\.$").matcher(trazas.get(1).toString());
		assertTrue(stop.find() && Integer.parseInt(stop.group(1)) >= 30);
	}

	@Test public void colas() throws Exception {
		Queue q = new Queue();
		q.enqueue("a");
		assertEquals(1, q.maxSize()); // maximo de elementos que ha llegado a tener
		q.enqueue("b");
		q.enqueue("c");
		assertEquals("a", q.dequeue());
		q.enqueue("d");
		// Dequeuing an empty queue gives null.
		assertEquals(Arrays.asList("b", "c", "d", null), Arrays.asList(q.dequeue(), q.dequeue(), q.dequeue(), q.dequeue()));
		assertEquals(0, q.size());
		assertEquals(3, q.maxSize());
		// Una cola serializada se recupera vacia y utilizable.
		q.enqueue("e");
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		new java.io.ObjectOutputStream(bytes).writeObject(q);
		Queue r = (Queue) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
		r.enqueue("f");
		// The read-back queue has lost e, so after enqueuing f it holds 1 element.
		assertEquals(Arrays.asList(1, "f", null), Arrays.asList(r.size(), r.dequeue(), r.dequeue()));

		final BlockingQueue bq = new BlockingQueue(5000);
		long t0 = System.currentTimeMillis();
		// With nothing queued, the timed dequeue gives null after about 150 ms; 140 leaves room
		// for timer granularity.
		assertNull(bq.dequeue(150));
		assertTrue(System.currentTimeMillis() - t0 >= 140);
		new Thread(() -> {
			try { Thread.sleep(100); } catch (InterruptedException e) { }
			bq.enqueue("x");
		}).start();
		// The untimed dequeue blocks until the other thread enqueues x about 100 ms later.
		assertEquals("x", bq.dequeue());
	}

	@Test public void threadPool() throws Exception {
		Propiedades props = new Propiedades();
		// The pool takes its Log from the properties under this key.
		props.put("jfactory.util.Log.objetoLog", registro(30));
		ThreadPool pool = new ThreadPool(1, 3, 2, 300, props);
		final Set hilos = Collections.synchronizedSet(new HashSet());
		final CountDownLatch hechos = new CountDownLatch(10);
		for (int i = 0; i < 10; i++)
			pool.start(() -> {
				hilos.add(Thread.currentThread().getName());
				try { Thread.sleep(20); } catch (InterruptedException e) { }
				hechos.countDown();
			});
		assertTrue(hechos.await(5, TimeUnit.SECONDS));
		// Ten 20 ms tasks must spread over more than one thread but never more than three, each
		// named t plus three digits.
		assertTrue(hilos.toString(), hilos.size() > 1 && hilos.size() <= 3);
		for (Object h : hilos) assertTrue(h.toString(), h.toString().matches("t\\d{3}"));
		// Los hilos añadidos caducan; el inicial espera hasta endAllThreads.
		esperar(() -> ThreadPool.getPoolSize(pool) == 1);
		assertTrue(ThreadPool.getInstances().contains(pool));
		pool.endAllThreads();
		esperar(() -> ThreadPool.getPoolSize(pool) == 0);
		assertFalse(ThreadPool.getInstances().contains(pool));
	}

	@Test(timeout = 20000) public void timeThread() throws Exception {
		final boolean[] estado = new boolean[2];
		// The constructor waits for the body, so the flag is already set when it returns.
		new TimeThread(() -> estado[0] = true, 2000);
		assertTrue(estado[0]);
		// A body longer than the 100 ms limit makes the constructor throw TimeoutException; the
		// body is then interrupted, which sets estado[1].
		assertThrows(TimeoutException.class, () -> new TimeThread(() -> {
			try { Thread.sleep(5000); } catch (InterruptedException e) { estado[1] = true; }
		}, 100));
		esperar(() -> estado[1]);
		// Sin limite de tiempo, un cuerpo que lanza una excepcion tambien termina.
		new TimeThread(() -> { throw new IllegalStateException("fallo de la tarea"); }, 0);
	}

	@Test public void timeoutHashtable() throws Exception {
		TimeoutHashtable t = new TimeoutHashtable(1000L, 1000L, null);
		t.put("a", "1");
		t.put("b", "2");
		for (int i = 0; i < 25; i++) {
			Thread.sleep(100);
			// b is touched every 100 ms for 2.5 seconds and stays, while a, never touched, must
			// have expired.
			t.touch("b");
		}
		assertFalse(t.containsKey("a"));
		assertEquals("2", t.get("b"));
		// The clone is separate: c added to it does not appear in the original.
		TimeoutHashtable copia = (TimeoutHashtable) t.clone();
		copia.put("c", "3");
		assertEquals("2", copia.get("b"));
		assertFalse(t.containsKey("c"));
		// Both checker daemons are stopped so no thread outlives the test.
		t.removeTimeoutCheckerDaemon();
		copia.removeTimeoutCheckerDaemon();
	}

	@Test public void secureRandomEficiente() throws Exception {
		FastSecureRandomProvider p = new FastSecureRandomProvider();
		// Two instances of the efficient algorithm from the provider; consecutive outputs of one,
		// and outputs of separate instances, must differ.
		SecureRandom a = SecureRandom.getInstance("efficient", p), b = SecureRandom.getInstance("efficient", p);
		byte[] x = new byte[45], y = new byte[45], z = new byte[45];
		a.nextBytes(x);
		a.nextBytes(y);
		b.nextBytes(z);
		assertFalse(Arrays.equals(x, y));
		assertFalse(Arrays.equals(x, z));
		assertEquals(7, a.generateSeed(7).length);
	}
}
