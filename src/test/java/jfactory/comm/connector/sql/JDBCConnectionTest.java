/*
 * Tests JDBCConnection wrapped around an H2 connection: close releases the statements created
 * through it but leaves the connection usable, phisicalClose closes the driver connection, and
 * prepared and callable statements reach the driver.
 */
package jfactory.comm.connector.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.CallableStatement;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

import org.junit.Test;

public class JDBCConnectionTest {

	@Test
	public void closeCierraLosStatementsYPhisicalCloseLaConexion() throws Exception {
		JDBCConnection c = new JDBCConnection(DriverManager.getConnection("jdbc:h2:mem:close", "sa", ""));
		// The wrapper is expected to start with autocommit turned off.
		assertFalse(c.getAutoCommit());
		Statement st = c.createStatement();
		// Statements report the wrapper, not the driver connection, as their connection.
		assertSame(c, st.getConnection());
		PreparedStatement ps = c.prepareStatement("select 1");
		// close shuts the statements made so far, yet isClosed stays false and a new statement
		// still runs; only phisicalClose closes the underlying connection.
		c.close();
		assertTrue(st.isClosed() && ps.isClosed());
		assertFalse(c.isClosed());
		c.createStatement().execute("select 1");
		c.phisicalClose();
		assertTrue(c.getPhisicalConnection().isClosed());
	}

	@Test
	public void preparedYCallable() throws Exception {
		JDBCConnection c = new JDBCConnection(DriverManager.getConnection("jdbc:h2:mem:stmts", "sa", ""));
		c.createStatement().execute("create table P(ID int, NOMBRE varchar(20))");
		PreparedStatement ps = c.prepareStatement("insert into P values (?, ?)");
		ps.setInt(1, 7);
		// setNString, and later setLong on an int column, check that these setters are passed
		// through.
		ps.setNString(2, "siete");
		assertEquals(1, ps.executeUpdate());
		ps = c.prepareStatement("select NOMBRE from P where ID = ?");
		ps.setLong(1, 7);
		ResultSet rs = ps.executeQuery();
		assertTrue(rs.next());
		assertEquals("siete", rs.getString(1));
		// JDBC escape syntax for a function call: ABS(-3) gives 3 through out parameter 1, read
		// back both with getInt and with the typed getObject.
		CallableStatement cs = c.prepareCall("{? = call ABS(?)}");
		cs.registerOutParameter(1, Types.INTEGER);
		cs.setInt(2, -3);
		cs.execute();
		assertEquals(3, cs.getInt(1));
		assertEquals(Integer.valueOf(3), cs.getObject(1, Integer.class));
		c.phisicalClose();
	}
}
