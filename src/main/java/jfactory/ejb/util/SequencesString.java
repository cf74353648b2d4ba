/*
 * Hands out unique long ids in two ways: through a SequenceEntity bean found by its JNDI name, or
 * from the SEQUENCES table of a named datasource. The table path caches, for each pair of
 * datasource and sequence name, a block of 100 reserved numbers, and touches the database only
 * when a pair is first seen or its block runs out. Values go into and come out of the LONG_SEQ
 * column as decimal strings. The static cache is shared by every caller, and the synchronized
 * static methods serialize access to it.
 */
package jfactory.ejb.util;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

import jfactory.ejb.PortableContext;
import jfactory.exchange.SequencesInfo;
import jfactory.util.Log;
import jfactory.util.fast.FastHashtable;

public final class SequencesString {
	/**
	 * Keyed by a two-element list of datasource name and sequence name; each value holds the next
	 * id to return (longSeq) and the exclusive end of the reserved block (maxLongSeq).
	 */
	private static FastHashtable cache = new FastHashtable();

	private final static long INCREMENT = 100;
	private final static long initialValue = 1;	// This is the smallest number in a sequence

	private final static long zero = 0;

	public final static String SEQUENCE_ENTITY_JNDI_NAME = "util/SequenceEntity";

	public static long getNextLong(PortableContext context, String sequenceName) throws FinderException {
		try {
			SequenceEntityHome home = (SequenceEntityHome)context.lookup(SEQUENCE_ENTITY_JNDI_NAME, SequenceEntityHome.class);
			SequenceEntity entity = findOrCreateEntity(home, sequenceName);
			return entity.getNextLong();
		}
		catch (Exception e) {
			throw new FinderException("Exception finding the next number in sequence:\n" + e);
		}
	}

	/**
	 * Finds the entity, or creates it if none exists; if creation fails, looks it up once more so
	 * that a row created between the two calls is still found.
	 */
	private static SequenceEntity findOrCreateEntity(SequenceEntityHome home, String sequenceName) throws Exception {
		SequenceEntityPK key = new SequenceEntityPK(sequenceName);
		SequenceEntity entity = null;
		try {
			entity = home.findByPrimaryKey(key);
		}
		catch (FinderException th) {
			try {
				entity = home.create(sequenceName);
			}
			catch (CreateException ignoreMe) {
				try {
					entity = home.findByPrimaryKey(key);
				}
				catch (FinderException e) {
					throw e;
				}
				catch (Exception e) {
					throw new FinderException(e.getMessage());
				}
			}
		}
		return entity;
	}

	/**
	 * Example: with no row in the table, 1 is returned, the row is stored as 101, and the cache
	 * gets next 2 and max 101, so ids 1 to 100 come from this block. If a row holding 101 already
	 * exists, updateSequence raises it to 201 and returns 101, and the cache gets next 102 and max
	 * 201.
	 */
	public synchronized static long getNextLongId(PortableContext context,
		String dataSourceName, String sequenceName) throws Exception {
		SequencesInfo sequencesInfo = null;
		long seq = 1;
		Exception exception = null;
		long nextSeq;

		sequencesInfo = (SequencesInfo) cache.get(java.util.Arrays.asList(dataSourceName, sequenceName));

		if (sequencesInfo == null) {
			sequencesInfo = loadSequenceInfo(context, dataSourceName, sequenceName);
			if (sequencesInfo == null) {
				seq = initialValue;
				nextSeq = seq + INCREMENT;
				sequencesInfo = new SequencesInfo();
				sequencesInfo.setName(sequenceName);
				sequencesInfo.setLongSeq(nextSeq);
				insertSequence(context, dataSourceName, sequencesInfo);
			}
			else {
				seq = updateSequence(context, dataSourceName, sequenceName, INCREMENT);
				nextSeq = seq + INCREMENT;
			}
		}
		else {
			seq = sequencesInfo.getLongSeq();
			nextSeq = sequencesInfo.getMaxLongSeq();
			// A cached next of 101 with max 101 means the block is used up, so the next block is
			// reserved before anything is returned.
			if (seq >= sequencesInfo.getMaxLongSeq()) {
				seq = updateSequence(context, dataSourceName, sequenceName, INCREMENT);
				nextSeq = seq + INCREMENT;
			}
		}

		// The cache is written only after every database step succeeds, so a failed call throws
		// and leaves the old entry in place.
		sequencesInfo = new SequencesInfo();
		sequencesInfo.setName(sequenceName);
		sequencesInfo.setLongSeq(seq+1);
		sequencesInfo.setMaxLongSeq(nextSeq);
		cache.put(java.util.Arrays.asList(dataSourceName, sequenceName), sequencesInfo);

		return seq;
	}

	public synchronized static String getNextStringId(PortableContext context,
		String dataSourceName, String sequenceName) throws Exception {
		return Long.toString(getNextLongId(context, dataSourceName, sequenceName));
	}

	private static SequencesInfo loadSequenceInfo(PortableContext context,
		String dataSourceName, String sequenceName) throws Exception {
		PreparedStatement ps = null;
		Exception exception = null;
		Connection conn = null;
		SequencesInfo dbSequencesInfo = null;
		try {
			conn = context.getConnection("java:comp/env/" + dataSourceName);

			// Reads LONG_SEQ as a string and parses it, so a non-numeric value throws
			// NumberFormatException, which is captured and rethrown after cleanup.
			ps = conn.prepareStatement("Select NAME, LONG_SEQ  from SEQUENCES where NAME = ? ");
			ps.setString(1, sequenceName);

			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				dbSequencesInfo = new SequencesInfo();
				dbSequencesInfo.setName(rs.getString(1));
				dbSequencesInfo.setLongSeq(Long.parseLong(rs.getString(2)));
			}
			else {
				StringBuffer message = new StringBuffer();
				message.append("Entry  ");
				message.append("NAME: ").append(sequenceName);
				message.append(" in SEQUENCES not found.");
				context.getLogService().writeTrace(Log.TRACE, "Sequences", "getSequences", message.toString());
			}
			rs.close();
		}
		catch (Exception err) {
			exception = err;
		}
		finally {
			// If getConnection failed, ps and conn are still null; the NullPointerException that
			// results here is swallowed, and the original exception is still rethrown.
			try {ps.close();} catch (Exception ignoreMe) {}
			try {conn.close();} catch (Exception ignoreMe) {}
		}

		if (exception != null) {
			throw exception;
		}

		return dbSequencesInfo;
	}

	private static void insertSequence(PortableContext context, String dataSourceName, SequencesInfo sequenceInfo) throws Exception, RemoteException {
		PreparedStatement ps = null;
		Exception exception = null;
		Connection conn = null;
		try {
			conn = context.getConnection("java:comp/env/" + dataSourceName);

			ps = conn.prepareStatement("insert into  SEQUENCES (NAME, LONG_SEQ) values (?, ?)");

			if (sequenceInfo.getName() != null) {
				ps.setString(1, sequenceInfo.getName());
			}
			else {
				ps.setNull(1, java.sql.Types.VARCHAR);
			}
			// The starting value goes into the table as its decimal string, matching the parsing
			// in loadSequenceInfo and updateSequence.
			ps.setString(2, Long.toString(sequenceInfo.getLongSeq()));

			ps.executeUpdate();
		}
		catch (Exception err) {
			exception = err;
		}
		finally {
			try {ps.close();} catch (Exception ignoreMe) {}
			try {conn.close();} catch (Exception ignoreMe) {}
		}

		if (exception != null) {
			throw exception;
		}
	}

	// Reserva en SEQUENCES el bloque siguiente y devuelve su primer valor.
	private static long updateSequence(PortableContext context, String dataSourceName, String sequenceName, long increment) throws Exception, RemoteException {
		PreparedStatement ps = null;
		Exception exception = null;
		Connection conn = null;
		long seq = zero;
		try {
			conn = context.getConnection("java:comp/env/" + dataSourceName);

			// The database adds the increment itself, so the new value depends on the stored row,
			// not on the cache.
			ps = conn.prepareStatement("Update SEQUENCES set LONG_SEQ = LONG_SEQ + ?  where NAME = ? ");
			ps.setLong(1, increment);

			if (sequenceName != null) {
				ps.setString(2, sequenceName);
			}
			else {
				ps.setNull(2, java.sql.Types.VARCHAR);
			}

			int howMany = ps.executeUpdate();
			// Zero updated rows means no entry exists for the name; the FinderException is
			// captured below and rethrown once the statement and connection are closed.
			if (howMany == 0) {
				context.getLogService().writeTrace(Log.TRACE, "Sequences", "setSequences", "Error Setting Sequences.");
				throw new FinderException("Entry  NAME: " + sequenceName + " in SEQUENCES not found.");
			}
			ps.close();
			ps = conn.prepareStatement("Select LONG_SEQ  from SEQUENCES where NAME = ? ");
			ps.setString(1, sequenceName);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				// Subtracting the increment gives the first number of the reserved block: a row
				// raised from 101 to 201 yields 101. If the select finds no row, 0 is returned.
				seq = Long.parseLong(rs.getString(1)) - increment;
			}
			rs.close();
		}
		catch (Exception err) {
			exception = err;
		}
		finally {
			try { ps.close(); } catch (Exception ignoreMe) {}
			try { conn.close(); } catch (Exception ignoreMe) {}
		}

		if (exception != null) {
			throw exception;
		}

		return seq;
	}
}
