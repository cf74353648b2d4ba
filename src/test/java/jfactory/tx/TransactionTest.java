/*
 * Exercises Transaction against in-memory H2 databases. begin opens a transaction on a named pool
 * and getConnection hands out its connection. commit, rollback or setRollbackOnly decide the
 * outcome before end releases it. Pools are configured through the static setProperties, so each
 * test installs its own properties and database name before its first begin. query runs one
 * statement in a transaction of its own and returns the first column of the first row.
 */
package jfactory.tx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

import jfactory.comm.connector.sql.JDBCConnection;
import jfactory.util.Propiedades;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

public class TransactionTest {

	private static final String DS = "jfactory.comm.connector.DataSource.";

	private static Propiedades props(String db) {
		Propiedades p = new Propiedades();
		p.put(DS + "driver", "org.h2.Driver");
		// DB_CLOSE_DELAY=-1 keeps an in-memory database alive after its last connection closes, so
		// data written in one transaction is still there for the next.
		p.put(DS + "url", "jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1");
		p.put(DS + "user", "sa");
		p.put(DS + "password", "");
		return p;
	}

	private static String query(String pool, String sql) throws Exception {
		Transaction tx = Transaction.begin(pool);
		ResultSet rs = tx.getConnection().createStatement().executeQuery(sql);
		rs.next();
		String valor = rs.getString(1);
		tx.end();
		return valor;
	}

	private static void update(Transaction tx, String sql) throws Exception {
		tx.getConnection().createStatement().executeUpdate(sql);
	}

	@Test
	public void commitRollbackYRollbackOnly() throws Exception {
		Transaction.setProperties(props("tx"));
		Transaction tx = Transaction.begin("p");
		Connection c = tx.getConnection();
		c.createStatement().execute("create table T(N int)");
		// Closing the handed-out connection does not end the transaction: getConnection still
		// returns the same object.
		c.close();
		assertSame(c, tx.getConnection());
		update(tx, "insert into T values (1)");
		tx.commit();
		tx.end();

		tx = Transaction.begin("p");
		update(tx, "insert into T values (10)");
		tx.rollback();
		tx.end();

		tx = Transaction.begin("p");
		update(tx, "insert into T values (100)");
		// After setRollbackOnly, both getConnection and commit throw IllegalStateException, and
		// the insert of 100 does not persist.
		tx.setRollbackOnly();
		try {
			tx.getConnection();
			fail();
		} catch (IllegalStateException e) {
		}
		try {
			tx.commit();
			fail();
		} catch (IllegalStateException e) {
		}
		tx.end();

		tx = Transaction.begin("p");
		update(tx, "insert into T values (1000)");
		// Ending without commit keeps 1000 while 10 and 100 are gone, so the sum is 1 + 1000 =
		// 1001.
		tx.end();
		assertEquals("1001", query("p", "select sum(N) from T"));
	}

	@Test
	public void commitFallidoNoDevuelveLaConexionAlPool() throws Exception {
		Transaction.setProperties(props("fallo"));
		Transaction tx = Transaction.begin("f");
		((JDBCConnection) tx.getConnection()).getPhisicalConnection().close();
		// With the physical connection closed, commit throws SQLException and the transaction is
		// left marked rolled back.
		try {
			tx.commit();
			fail();
		} catch (SQLException e) {
		}
		assertEquals(Transaction.STATUS_ROLLEDBACK, tx.getStatus());
		tx.end();
		// After end, the pool still answers a query, so the failed commit has not left it
		// unusable.
		assertEquals("1", query("f", "select 1"));
	}

	@Test
	public void clavesDelPoolSobreLasGlobales() throws Exception {
		Propiedades p = props("global");
		p.put(DS + "maxPoolSize", "1");
		p.put(DS + "waitTimeout", "1");
		// Keys with a pool name after the prefix override the global ones for that pool. otro gets
		// its own url and a maxPoolSize of 2, while p, with no keys of its own, uses the globals.
		p.put(DS + "otro.url", "jdbc:h2:mem:otro;DB_CLOSE_DELAY=-1");
		p.put(DS + "otro.maxPoolSize", "2");
		Transaction.setProperties(p);
		Transaction tx = Transaction.begin("p");
		update(tx, "create table G(N int)");
		tx.end();
		String sql = "select count(*) from INFORMATION_SCHEMA.TABLES where TABLE_NAME = 'G'";
		assertEquals("1", query("p", sql));
		// Table G was created through p in mem:global, so otro's own database does not have it.
		assertEquals("0", query("otro", sql));
		// Two connections held at once from otro stay within otro's own limit of 2.
		Transaction tx1 = Transaction.begin("otro"), tx2 = Transaction.begin("otro");
		tx1.getConnection();
		tx2.getConnection();
		tx1.end();
		tx2.end();
	}

	public static class Jndi implements InitialContextFactory {
		static Object bound;

		public Context getInitialContext(Hashtable env) {
			return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Context.class }, (proxy, m, a) -> {
				// Only a lookup of jdbc/prueba succeeds; any other call or name throws
				// NameNotFoundException.
				if (m.getName().equals("lookup") && "jdbc/prueba".equals(a[0]))
					return bound;
				throw new NameNotFoundException(String.valueOf(a[0]));
			});
		}
	}

	@Test
	public void dataSourceJndi() throws Exception {
		JdbcDataSource ds = new JdbcDataSource();
		ds.setURL("jdbc:h2:mem:jndi;DB_CLOSE_DELAY=-1");
		ds.setUser("sa");
		Jndi.bound = ds;
		// InitialContext reads this property to choose its factory, so JNDI lookups made during
		// the test reach Jndi.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Jndi.class.getName());
		try {
			Propiedades p = props("nojndi");
			// Pool j is told to get its connections from the data source bound under jdbc/prueba.
			p.put(DS + "j.useJndiDatasource", "true");
			p.put(DS + "j.jndiDatasourceName", "jdbc/prueba");
			Transaction.setProperties(p);
			Transaction tx = Transaction.begin("j");
			Connection c = tx.getConnection();
			update(tx, "create table J(N int)");
			update(tx, "insert into J values (5)");
			tx.end();
			// After end, the physical connection from the JNDI data source is closed, and the
			// transaction keeps no jfactory data source.
			assertTrue(((JDBCConnection) c).getPhisicalConnection().isClosed());
			assertNull(tx.getJfactoryDataSource());
			assertEquals("5", query("j", "select N from J"));
		} finally {
			// Cleared in finally so that later tests get the default JNDI setup even if this one
			// fails.
			System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
		}
	}
}
