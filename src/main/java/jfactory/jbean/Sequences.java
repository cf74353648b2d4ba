/*
 * Hands out ascending long ids per datasource and sequence name, backed by the SEQUENCES table.
 * Each database visit reserves a block of blockSize ids by raising LONG_SEQ. Ids within the block
 * are then served from a static in-memory cache with no SQL. Both getNextLongId overloads run the
 * same steps in their own transaction. On any failure they drop the cache entry and rethrow, so
 * the next call starts again from the table. The private helpers run one statement each on the
 * transaction's connection and close what they opened.
 */
package jfactory.jbean;

import jfactory.exchange.SequencesInfo;
import jfactory.tx.Transaction;
import jfactory.util.JFactoryException;
import jfactory.util.Log;
import jfactory.util.fast.FastHashtable;

 public class Sequences {

	/**
	 * Keys are two-element lists [datasource, name]; List equality compares contents, so a fresh
	 * list finds the stored entry. Each value's longSeq is the next id to return, and maxLongSeq
	 * is the first id outside the reserved block.
	 */
	private static FastHashtable cache = new FastHashtable();

	// PropApplication configura Transaction: se carga antes del primer Transaction.begin
	static { PropApplication.getPropiedades(); }

	/**
	 * Ids reserved per database update; also spliced into the UPDATE text and subtracted back in
	 * incrementSequence.
	 */
	private final static long blockSize = 100;
	private final static long initialSeq = 1;
	private final static long zeroSeq = 0;
	
	/**
	 * Uses the "default" datasource, so it shares cache entries with getNextLongId("default",
	 * name).
	 */
	public static String getNextStringId(String name) throws Exception {
		return(Long.toString(getNextLongId(name)));
	}

	/**
	 * static synchronized: both overloads lock the class, so cache read-modify-write steps never
	 * interleave inside one JVM.
	 */
	public static synchronized long getNextLongId(String name) throws Exception {

		Transaction transaction = null;
		Exception e = null;
		long nextSequence = 1;

		try {

			transaction = Transaction.begin("default");

			SequencesInfo sequences = (SequencesInfo) cache.get(java.util.Arrays.asList("default", name));
			if (sequences == null) {
				sequences = findSequence(transaction, name);
				// The row exists but is not cached, so a fresh block is reserved. Example:
				// LONG_SEQ 201 is raised to 301; this call returns 201 and caches next 202 with
				// max 301.
				if (sequences != null) {
					nextSequence = incrementSequence(transaction, name);
					sequences.setLongSeq(nextSequence + 1);
					sequences.setMaxLongSeq(nextSequence + blockSize);
				} else {
					// No row: this call returns 1, and the inserted LONG_SEQ of 101 marks 1..100
					// as taken. The cache keeps next 2, max 101.
					nextSequence = initialSeq;
					long newZeroSeq = blockSize + 1;
					sequences = new SequencesInfo();
					sequences.setName(name);
					sequences.setLongSeq(newZeroSeq);
					insertSequence(transaction, sequences);
					sequences.setLongSeq(nextSequence + 1);
					sequences.setMaxLongSeq(newZeroSeq);
				}
			} else {
				// Serves from the block until next reaches max. Example: next 101, max 101
				// reserves again; LONG_SEQ goes 101 to 201, 101 is returned, and the cache becomes
				// next 102, max 201.
				nextSequence = sequences.getLongSeq();
				if (nextSequence < sequences.getMaxLongSeq())
					sequences.setLongSeq(nextSequence + 1);
				else {
					nextSequence = incrementSequence(transaction, name);
					sequences.setLongSeq(nextSequence + 1);
					sequences.setMaxLongSeq(nextSequence + blockSize);
				}

			}
			// Cached before commit; if commit throws, the finally block removes it again.
			cache.put(java.util.Arrays.asList("default", name), sequences);
			transaction.commit();
		} catch (Exception ex) {
			
			PropApplication.getLog ().writeTrace (Log.ERROR, "Sequences", "getNextLong", JFactoryException.getStackTrace (ex)); 
			try { 
				transaction.rollback(); 
			} catch (Exception exc) 
				{ PropApplication.getLog ().writeTrace (Log.ERROR, "Sequences", "getNextLong", "Rollback Exception - " + JFactoryException.getStackTrace(exc)); }
			e = ex;
			
		} finally {
			
			try {
				transaction.end();
			} catch (Exception ex) {
				PropApplication.getLog ().writeTrace (Log.ERROR, "Sequences", "getNextLong", "End Transaction Exception - " + JFactoryException.getStackTrace(ex)); 
				if (e == null)
					e = ex;
			}
			// Dropping the entry makes the next call reread the row instead of serving ids from a
			// block whose reservation may have been rolled back.
			if (e != null) {
				cache.remove(java.util.Arrays.asList("default", name));
				throw e;
			}
		}
		return nextSequence;
	}
	public static String getNextStringId(String datasource, String name) throws Exception {
		return(Long.toString(getNextLongId(datasource, name)));
	}

	/**
	 * Same steps as the single-argument version, but the transaction and cache key use the given
	 * datasource. The row is still matched on name alone.
	 */
	public static synchronized long getNextLongId(String datasource, String name) throws Exception {

		Transaction transaction = null;
		Exception e = null;
		long nextSequence = 1;

		try {

			transaction = Transaction.begin(datasource);

			SequencesInfo sequences = (SequencesInfo) cache.get(java.util.Arrays.asList(datasource, name));
			if (sequences == null) {
				sequences = findSequence(transaction, name);
				if (sequences != null) {
					nextSequence = incrementSequence(transaction, name);
					sequences.setLongSeq(nextSequence + 1);
					sequences.setMaxLongSeq(nextSequence + blockSize);
				} else {
					nextSequence = initialSeq;
					long newZeroSeq = blockSize + 1;
					sequences = new SequencesInfo();
					sequences.setName(name);
					sequences.setLongSeq(newZeroSeq);
					insertSequence(transaction, sequences);
					sequences.setLongSeq(nextSequence + 1);
					sequences.setMaxLongSeq(newZeroSeq);
				}
			} else {
				nextSequence = sequences.getLongSeq();
				if (nextSequence < sequences.getMaxLongSeq())
					sequences.setLongSeq(nextSequence + 1);
				else {
					nextSequence = incrementSequence(transaction, name);
					sequences.setLongSeq(nextSequence + 1);
					sequences.setMaxLongSeq(nextSequence + blockSize);
				}

			}
			cache.put(java.util.Arrays.asList(datasource, name), sequences);
			transaction.commit();
		} catch (Exception ex) {
			
			PropApplication.getLog ().writeTrace (Log.ERROR, "Sequences", "getNextLong", JFactoryException.getStackTrace (ex)); 
			try { 
				transaction.rollback(); 
			} catch (Exception exc) 
				{ PropApplication.getLog ().writeTrace (Log.ERROR, "Sequences", "getNextLong", "Rollback Exception - " + JFactoryException.getStackTrace(exc)); }
			e = ex;
			
		} finally {
			
			try {
				transaction.end();
			} catch (Exception ex) {
				PropApplication.getLog ().writeTrace (Log.ERROR, "Sequences", "getNextLong", "End Transaction Exception - " + JFactoryException.getStackTrace(ex)); 
				if (e == null)
					e = ex;
			}
			if (e != null) {
				cache.remove(java.util.Arrays.asList(datasource, name));
				throw e;
			}
		}
		return nextSequence;
	}	
	
	/**
	 * Returns the row as a SequencesInfo, or null when no row matches (only traced). Close errors
	 * are ignored; a query error is rethrown after cleanup.
	 */
	private static SequencesInfo findSequence(Transaction tx, String name) throws Exception {
		Exception e = null;
		SequencesInfo sequencesInfo = null;

		java.sql.PreparedStatement ps = null;
		java.sql.Connection connection = null;

		try {
			connection = tx.getConnection();
			ps = connection.prepareStatement("Select NAME, LONG_SEQ  from SEQUENCES where NAME = ? ");
			ps.setString(1, name);
			java.sql.ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				sequencesInfo = new SequencesInfo();
				sequencesInfo.setName(rs.getString(1));
				sequencesInfo.setLongSeq(rs.getLong(2));
			} else
				PropApplication.getLog ().writeTrace (Log.TRACE, "Sequences", "getSequences" , "Entry " +
										" NAME: " + name +
										" in SEQUENCES not found.");

			rs.close();
		} catch (Exception ex) {
			e = ex;
		}
		try {
			if (ps != null)
				ps.close();
		} catch (Exception ex) {
		}
		try {
			if (connection != null)
				connection.close();
		} catch (Exception ex) {
		}

		if (e != null)
			throw e;
		return sequencesInfo;
	}
	
	/**
	 * Writes name and longSeq, sending a null name as SQL NULL. An update count other than 1 is
	 * only traced, not thrown.
	 */
	private static void insertSequence(Transaction tx, SequencesInfo sequencesInfo) throws Exception {
		Exception e = null;
		java.sql.PreparedStatement ps = null;
		java.sql.Connection connection = null;
		try {
			connection = tx.getConnection();
			ps = connection.prepareStatement("insert into  SEQUENCES (NAME, LONG_SEQ) values (?, ?)");

			if (sequencesInfo.getName() != null)
				ps.setString(1, sequencesInfo.getName());
			else
				ps.setNull(1, java.sql.Types.VARCHAR);
			ps.setLong(2, sequencesInfo.getLongSeq());

			int count = ps.executeUpdate();
			if (count != 1)
				PropApplication.getLog ().writeTrace (Log.TRACE, "Sequences", "insertDBSequence" , "Create failed: " + sequencesInfo);

		} catch (Exception ex) {
			e = ex;
		}
		try {
			if (ps != null)
				ps.close();
		} catch (Exception ex) {
		}
		try {
			if (connection != null)
				connection.close();
		} catch (Exception ex) {
		}

		if (e != null)
			throw e;
	}

	/* **** NOT UTILIZED *** */
	
	private static void deleteSequence(Transaction tx, String name) throws Exception {
		// Same cleanup pattern as findSequence; a delete that matches no row is only traced.
		Exception e = null;

		java.sql.PreparedStatement ps = null;
		java.sql.Connection connection = null;

		try {
			connection = tx.getConnection();
			ps = connection.prepareStatement("delete from SEQUENCES where NAME = ? ");
			ps.setString(1, name);

			int count = ps.executeUpdate();
			if (count == 0)
				PropApplication.getLog ().writeTrace (Log.TRACE, "Sequences", "deleteDBSequence" , "Remove failed of " + 
										 " NAME: " + name);

		} catch (Exception ex) {
			e = ex;
		}
		try {
			if (ps != null)
				ps.close();
		} catch (Exception ex) {
		}
		try {
			if (connection != null)
				connection.close();
		} catch (Exception ex) {
		}
		if (e != null)
			throw e;
	}
	
	/**
	 * Reserves a block by adding blockSize to LONG_SEQ, then reads the new value back. It returns
	 * the new value minus blockSize, the first id of the block. Example: 201 becomes 301 and 201
	 * is returned. If no row is updated, it throws SQLException. If the SELECT finds no row, it
	 * returns zeroSeq, 0.
	 */
	private static long incrementSequence(Transaction tx, String name) throws Exception {
		Exception e = null;
		long newSequenceNumber = zeroSeq;

		java.sql.PreparedStatement ps = null;
		java.sql.Connection connection = null;

		try {
			connection = tx.getConnection();
			String sqlStatement = "UPDATE SEQUENCES SET" + " LONG_SEQ=LONG_SEQ+" + blockSize + " WHERE NAME = ? ";

			ps = connection.prepareStatement(sqlStatement);

			if (name != null)
				ps.setString(1, name);
			else
				ps.setNull(1, java.sql.Types.VARCHAR);

			int count = ps.executeUpdate();
			if (count == 0) {
				PropApplication.getLog ().writeTrace (Log.TRACE, "Sequences", "incrementDBSequence" , "Error Setting Sequences."
										+ Log.LS + "SQL Statement: " + sqlStatement);
				throw new java.sql.SQLException("Entry NAME: " + name + " in SEQUENCES not found.");
			} else {
				sqlStatement = "SELECT LONG_SEQ FROM" + " SEQUENCES" + " WHERE NAME = ? ";
				// The UPDATE statement is closed here so ps only ever refers to the statement
				// still open when cleanup runs.
				if (ps != null)
					ps.close();
				ps = connection.prepareStatement(sqlStatement);
				ps.setString(1, name);
				java.sql.ResultSet rs = ps.executeQuery();
				if (rs.next())
					newSequenceNumber = rs.getLong(1) - blockSize;
			}
		} catch (Exception ex) {
			e = ex;
		}
		try {
			if (ps != null)
				ps.close();
		} catch (Exception ex) {
		}
		try {
			if (connection != null)
				connection.close();
		} catch (Exception ex) {
		}

		if (e != null)
			throw e;
		return newSequenceNumber;
	}

}
