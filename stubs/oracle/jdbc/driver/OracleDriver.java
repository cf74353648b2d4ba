/*
 * Stand-in for oracle.jdbc.driver.OracleDriver (Oracle's thin JDBC driver; PruebaTransaccion names it and an
 * Oracle server that can't be had). It accepts jdbc:oracle:thin: URLs without touching the network and hands the
 * connection, with its user and password, to an H2 database on this machine in Oracle mode. The database is the
 * system property oracle.jdbc.driver.OracleDriver.h2 (an H2 database name, as after "jdbc:h2:"; default ./oracle,
 * that is oracle.mv.db in the working dir).
 */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver {

	public static final String H2_PROPERTY = "oracle.jdbc.driver.OracleDriver.h2";

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith("jdbc:oracle:thin:");
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		return new org.h2.Driver().connect("jdbc:h2:" + System.getProperty(H2_PROPERTY, "./oracle") + ";MODE=Oracle", info);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 9;
	}

	public int getMinorVersion() {
		return 2;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
