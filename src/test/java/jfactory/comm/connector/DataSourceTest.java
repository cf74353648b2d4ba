/*
 * Tests the DataSource connection pool against in-memory H2 databases. pool() builds each pool
 * from Propiedades entries under the DataSource key prefix, and cerrada() reports whether the
 * physical JDBC connection beneath a pooled connection has been closed. The four tests cover
 * waiting for and reusing a connection, retirement after a number of usages, closing of idle
 * connections after the pool timeout, and what freeResources does to free and busy connections.
 * Every test calls freeResources before it ends.
 */
package jfactory.comm.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jfactory.comm.connector.sql.JDBCConnection;
import jfactory.util.Propiedades;

import org.junit.Test;

public class DataSourceTest {

	/**
	 * Each pool gets its own H2 database named after nombre, so tests share no data; waitTimeout
	 * is fixed at 1, which the first test measures as at least 1000 ms.
	 */
	private static DataSource pool(String nombre, String maxPoolSize, String maxConnectionUsages, String poolTimeout) throws Exception {
		Propiedades p = new Propiedades();
		String k = "jfactory.comm.connector.DataSource.";
		p.put(k + "driver", "org.h2.Driver");
		p.put(k + "url", "jdbc:h2:mem:" + nombre);
		p.put(k + "user", "sa");
		p.put(k + "password", "");
		p.put(k + "maxPoolSize", maxPoolSize);
		p.put(k + "waitTimeout", "1");
		p.put(k + "poolTimeout", poolTimeout);
		p.put(k + "maxConnectionUsages", maxConnectionUsages);
		return new DataSource(nombre, p);
	}

	private static boolean cerrada(PooledConnection pc) throws Exception {
		// The cast to JDBCConnection is needed to reach the driver's connection, whose isClosed
		// shows real closing rather than a return to the pool.
		return ((JDBCConnection) pc.getConnection()).getPhisicalConnection().isClosed();
	}

	@Test
	public void reutilizaYEsperaHastaWaitTimeout() throws Exception {
		// With maxPoolSize 1 and the only connection taken, the second request has to wait the
		// whole timeout and then throw.
		final DataSource ds = pool("espera", "1", "0", "0");
		final PooledConnection pc = ds.getConnection();
		long t = System.currentTimeMillis();
		try {
			ds.getConnection();
			fail();
		} catch (ConnectorException e) {
			assertTrue(System.currentTimeMillis() - t >= 1000);
		}
		// The connection comes back from another thread after 200 ms while getConnection is
		// waiting; the waiter must receive that same object, still open.
		new Thread() {
			public void run() {
				try {
					sleep(200);
					ds.returnConnection(pc);
				} catch (Exception e) {
				}
			}
		}.start();
		assertSame(pc, ds.getConnection());
		assertFalse(cerrada(pc));
		ds.freeResources();
	}

	@Test
	public void retiraTrasMaxConnectionUsages() throws Exception {
		// With maxConnectionUsages 2, the second return closes the connection physically and the
		// next request creates a new one.
		DataSource ds = pool("usos", "1", "2", "0");
		PooledConnection pc = ds.getConnection();
		ds.returnConnection(pc);
		assertSame(pc, ds.getConnection());
		ds.returnConnection(pc);
		assertTrue(cerrada(pc));
		PooledConnection nueva = ds.getConnection();
		assertNotSame(pc, nueva);
		ds.removeConnection(nueva);
		assertTrue(cerrada(nueva));
		ds.freeResources();
	}

	@Test
	public void cierraLasLibresTrasPoolTimeout() throws Exception {
		// poolTimeout 1 with a 2500 ms sleep leaves a margin past the timeout before checking that
		// the idle connection was closed.
		DataSource ds = pool("libres", "2", "0", "1");
		PooledConnection pc = ds.getConnection();
		ds.returnConnection(pc);
		Thread.sleep(2500);
		assertTrue(cerrada(pc));
		assertNotSame(pc, ds.getConnection());
		ds.freeResources();
	}

	@Test
	public void freeResources() throws Exception {
		DataSource ds = pool("free", "2", "0", "0");
		PooledConnection libre = ds.getConnection(), ocupada = ds.getConnection();
		ds.returnConnection(libre);
		assertTrue(ConnectionPool.INSTANCES.contains(ds));
		// After freeResources the free connection is closed at once, the busy one stays open until
		// returned, and the pool refuses new requests.
		ds.freeResources();
		assertFalse(ConnectionPool.INSTANCES.contains(ds));
		assertTrue(cerrada(libre));
		assertFalse(cerrada(ocupada));
		ds.returnConnection(ocupada);
		assertTrue(cerrada(ocupada));
		try {
			ds.getConnection();
			fail();
		} catch (ConnectorException e) {
		}
	}
}
