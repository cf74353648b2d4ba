package jfactory.ejb.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

import jfactory.ejb.PortableContext;
import jfactory.exchange.SequencesInfo;
import jfactory.util.JFactoryException;
import jfactory.util.Log;
import jfactory.util.fast.FastHashtable;

/**
 *  This class manages unique sequences of identifiers. This functionality is
 *  needed when you migrate an application to <code>EJB</code> while primary
 *  keys and other <code>IDs</code> in the application are assumed unique so
 *  that we need to be able to generate <code>IDs</code> that are guaranteed to
 *  be unique.
 *  <p>
 *  The implementation of this class uses <code>SequenceEntity</code> and
 *  <code>SequenceEntityHome</code> interfaces, or a database table holding the
 *  sequence names and their current values.
 *
 *@see    jfactory.ejb.util.SequenceEntity
 *@see    jfactory.ejb.util.SequencesString
 */
public final class Sequences {
	/**
	 * Blocks handed out per data source and sequence. An entry holds the next number to return
	 * (longSeq) and the first number past its block (maxLongSeq).
	 */
	private static FastHashtable cache = new FastHashtable();

	/**
	 * Size of each block reserved in the table. A fresh block costs one UPDATE and one SELECT, and
	 * the next 99 numbers need no database access.
	 */
	private final static long INCREMENT = 100;
	// This is the smallest number in a sequence
	private final static long initialValue = 1;

	private final static long zero = 0;

	/**
	 *  This is the standard <code>JNDI</code> name of
	 *  <code>SequenceEntity</code>. Your deployment descriptor should have
	 *  this symbolic name linked up with the actual <code>SequenceEntity</code>
	 *  name in the <code>JNDI</code>.
	 *
	 *@see    jfactory.ejb.util.SequenceEntity
	 */
	public final static String SEQUENCE_ENTITY_JNDI_NAME = "util/SequenceEntity";

	/**
	 * These names are appended to the SQL text, not bound as parameters, so they must be valid
	 * identifiers for the database. Cache entries are not keyed by them, so set them before the
	 * first call.
	 */
	private static String tableName = "SEQUENCES";
	private static String nameField = "NAME";
	private static String sequenceField = "LONG_SEQ";

	/**
	 *  Set the database table name where the sequence numbers will be taken
	 *  from (the default table name is 'SEQUENCES').
	 *
	 *@param  tableName  The new DBTable value
	 */
	public static void setDBTable(String tableName) {
		Sequences.tableName = tableName;
	}

	/**
	 *  Set the database name field of the table allocated for the implementation
	 *  of <code>Sequences</code> (the default name field name is
	 *  'NAME').
	 *
	 *@param  nameField  The new DBNameField value
	 */
	public static void setDBNameField(String nameField) {
		Sequences.nameField = nameField;
	}

	/**
	 *  Set the database sequence field name of the table allocated for the
	 *  implementation of <code>Sequences</code> (the default name sequence
	 *  field name is 'LONG_SEQ').
	 *
	 *@param  sequenceField  The new DBSequenceField value
	 */
	public static void setDBSequenceField(String sequenceField) {
		Sequences.sequenceField = sequenceField;
	}

	/**
	 *  Get the next unique <code>long</code> sequence number identified by the
	 *  given <code>sequenceName</code>. Get a <code>SequenceEntity</code>
	 *  allocated to the given sequence and call its <code>getNextLong()</code>
	 *  method. If such an <code>Entity</code> is not found, create one.
	 *
	 *@param  context               <code>JFactory</code>'s wrapper of
	 *      <code>EJBContext</code>
	 *@param  sequenceName          The name of a sequence under which a unique
	 *      <code>long</code> is generated.
	 *@return                       The sequence's next <code>long</code> number.
	 *@exception  FinderException   In case of errors <code>JFactory</code>
	 *      throws a <code>FinderException</code>.
	 *@see  jfactory.ejb.util.SequencesString
	 *@see  jfactory.ejb.util.SequenceEntity
	 */
	public static long getNextLong(PortableContext context, String sequenceName) throws FinderException {
		try {
			// Every failure here, the lookup included, ends as a FinderException whose message
			// carries the original exception only as text.
			SequenceEntityHome home = (SequenceEntityHome) context.lookup(SEQUENCE_ENTITY_JNDI_NAME, SequenceEntityHome.class);
			SequenceEntity entity = findOrCreateEntity(home, sequenceName);
			return entity.getNextLong();
		}
		catch(Exception e) {
			throw new FinderException("Exception finding the next number in sequence:\n" + e);
		}
	}

	/**
	 * Finds the entity for the sequence or creates it. A CreateException is followed by one more
	 * lookup, so an entity that appeared between the first lookup and the create is still
	 * returned. If that lookup fails too, its FinderException propagates, and any other exception
	 * is rewrapped as a FinderException.
	 */
	private static SequenceEntity findOrCreateEntity(SequenceEntityHome home, String sequenceName) throws Exception {
		SequenceEntityPK key = new SequenceEntityPK(sequenceName);
		SequenceEntity entity = null;
		try {
			entity = home.findByPrimaryKey(key);
		}
		catch(FinderException th) {
			try {
				entity = home.create(sequenceName);
			}
			catch(CreateException ignoreMe) {
				try {
					entity = home.findByPrimaryKey(key);
				}
				catch(FinderException e) {
					throw e;
				}
				catch(Exception e) {
					throw new FinderException(e.getMessage());
				}
			}
		}
		return entity;
	}

	/**
	 *  Get the next <code>long</code> unique identifier from the
	 *  <code>SEQUENCES</code> table using the given datasource name. If an
	 *  entry of the given sequence's name is found in the table, it is
	 *  initially incremented there by <code>100</code> and thereafter the next
	 *  numbers are read locally. Every time a block of <code>100</code>
	 *  numbers is exhausted, the table entry is incremented again by
	 *  <code>100</code> and the local sequence info collection is updated.
	 *
	 *@param  context               <code>JFactory</code>'s wrapper of
	 *      <code>EJBContext</code>
	 *@param  dataSourceName        The datasource name under
	 *      <code>java:comp/env/</code>.
	 *@param  sequenceName          The name of a sequence under which a unique
	 *      <code>long</code> is generated.
	 *@return                       The sequence's next <code>long</code> number.
	 *@exception  Exception         In cases of errors or inability to connect to
	 *      the desired datasource <code>JFactory</code> throws any kind of
	 *      <code>Exception</code>.
	 *@see  jfactory.exchange.SequencesInfo
	 */
	public synchronized static long getNextLongId(PortableContext context,
		String dataSourceName,
		String sequenceName) throws Exception {
		SequencesInfo sequencesInfo = null;

		long seq = 1;

		Exception assigned = null;

		try {
			// The method is synchronized, so reading, advancing and putting back a cached entry
			// cannot interleave between callers in this class loader. The key is
			// Arrays.asList(dataSourceName, sequenceName), so equal pairs of strings find the same
			// entry.
			sequencesInfo = (SequencesInfo) cache.get(java.util.Arrays.asList(dataSourceName, sequenceName));
			long nextSeq;
			if (sequencesInfo == null) {
				sequencesInfo = loadSequenceInfo(context, dataSourceName, sequenceName);
				if (sequencesInfo != null) {
					// The table always holds the first number not yet reserved. The value returned
					// here is the start of the block just taken: a stored 500 becomes 600, this
					// call returns 500, the cache keeps longSeq 501 and maxLongSeq 600, and later
					// calls return 501 to 599.
					seq = incrementSequence(context, dataSourceName, sequenceName);
					//reserve first
					sequencesInfo.setLongSeq(seq + 1);
					sequencesInfo.setMaxLongSeq(seq + INCREMENT);
				}
				else {
					// No row yet: 1 is returned, 2 to 100 stay in the cache, and the row is
					// inserted with 101 as the next free value.
					seq = initialValue;
					nextSeq = seq + INCREMENT;
					sequencesInfo = new SequencesInfo();
					sequencesInfo.setName(sequenceName);
					// insertSequence writes getLongSeq(), so it must hold 101 during the insert
					// and be set to 2 for the cache only afterwards.
					sequencesInfo.setLongSeq(nextSeq);
					insertSequence(context, dataSourceName, sequencesInfo);
					sequencesInfo.setLongSeq(seq + 1);
					sequencesInfo.setMaxLongSeq(nextSeq);
				}
			}
			else {
				seq = sequencesInfo.getLongSeq();
				// A seq equal to maxLongSeq means the block is used up. That value belongs to the
				// next block and is returned only after the table has been advanced past it.
				if (seq < sequencesInfo.getMaxLongSeq()) {
					sequencesInfo.setLongSeq(seq + 1);
				}
				else {
					seq = incrementSequence(context, dataSourceName, sequenceName);
					sequencesInfo.setLongSeq(seq + 1);
					sequencesInfo.setMaxLongSeq(seq + INCREMENT);
				}
			}
			cache.put(java.util.Arrays.asList(dataSourceName, sequenceName), sequencesInfo);
		}
		catch(Exception err) {
			context.getLogService().writeTrace(Log.ERROR, "Sequences", "getNextLong", JFactoryException.getStackTrace(err));
			assigned = err;
		}

		if (assigned != null) {
			// Dropping the entry makes the next call reload the row and reserve a new block.
			// Numbers left in the old block are never returned, so ids stay unique but may have
			// gaps.
			cache.remove(java.util.Arrays.asList(dataSourceName, sequenceName));
			throw assigned;
		}

		return seq;
	}

	/**
	 *  Get the next <code>long</code> unique identifier from the
	 *  <code>SEQUENCES</code> table using the given datasource name and convert
	 *  it to a <code>String</code>.
	 *
	 *@param  context               <code>JFactory</code>'s wrapper of
	 *      <code>EJBContext</code>
	 *@param  dataSourceName        The datasource name under
	 *      <code>java:comp/env/</code>.
	 *@param  sequenceName          The name of a sequence under which a unique
	 *      <code>String</code> ID is generated.
	 *@return                       The sequence's next <code>String</code> number.
	 *@exception  Exception         In cases of errors or inability to connect to
	 *      the desired datasource <code>JFactory</code> throws any kind of
	 *      <code>Exception</code>.
	 *@see  jfactory.ejb.util.SequencesString
	 */
	public static String getNextStringId(PortableContext context,
		String dataSourceName,
		String sequenceName) throws Exception {
		return Long.toString(getNextLongId(context, dataSourceName, sequenceName));
	}

	/**
	 * Returns the row for sequenceName with only name and longSeq set, or null when there is none
	 * (logged at TRACE). The statement and connection are closed in every case. Errors while
	 * closing are ignored, and a failure of the query itself is rethrown after cleanup.
	 */
	private static SequencesInfo loadSequenceInfo(PortableContext context,
		String dataSourceName,
		String sequenceName) throws Exception {
		PreparedStatement ps = null;
		Exception assigned = null;
		Connection conn = null;
		SequencesInfo dbSequencesInfo = null;
		try {
			conn = context.getConnection("java:comp/env/" + dataSourceName);

			StringBuffer sql = new StringBuffer();
			sql.append("Select ").append(nameField).append(", ").append(sequenceField).append("  ");
			sql.append("from ").append(tableName).append(" ");
			sql.append("where ");
			sql.append(nameField).append(" = ? ");

			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, sequenceName);

			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				dbSequencesInfo = new SequencesInfo();
				dbSequencesInfo.setName(rs.getString(1));
				dbSequencesInfo.setLongSeq(rs.getLong(2));
			}
			else {
				StringBuffer message = new StringBuffer();
				message.append("Entry  ");
				message.append(nameField).append(": ");
				message.append(sequenceName).append(" in ");
				message.append(tableName).append(" not found.");
				context.getLogService().writeTrace(Log.TRACE, "Sequences", "getSequences", message.toString());
			}
			rs.close();
		}
		catch(Exception err) {
			assigned = err;
		}
		finally {
			try {
				if (ps != null) {
					ps.close();
				}
			}
			catch(Exception fatal) { }
			try {
				if (conn != null) {
					conn.close();
				}
			}
			catch(Exception fatal) { }
		}

		if (assigned != null) {
			throw assigned;
		}

		return dbSequencesInfo;
	}

	/**
	 * Writes the name and getLongSeq() of sequenceInfo as a new row, storing a null name as SQL
	 * NULL. An update count other than 1 is only logged.
	 */
	private static void insertSequence(PortableContext context,
		String dataSourceName,
		SequencesInfo sequenceInfo) throws Exception
	{
		PreparedStatement ps = null;
		Exception assigned = null;
		Connection conn = null;
		try {
			conn = context.getConnection("java:comp/env/" + dataSourceName);

			StringBuffer sql = new StringBuffer();
			sql.append("insert into ").append(tableName).append(" ");
			sql.append("(");
			sql.append(nameField).append(", ").append(sequenceField);
			sql.append(") ");
			sql.append("values (?, ?)");
			ps = conn.prepareStatement(sql.toString());

			if (sequenceInfo.getName() != null) {
				ps.setString(1, sequenceInfo.getName());
			}
			else {
				ps.setNull(1, java.sql.Types.VARCHAR);
			}
			ps.setLong(2, sequenceInfo.getLongSeq());

			int howMany = ps.executeUpdate();
			if (howMany != 1) {
				StringBuffer message = new StringBuffer();
				message.append("Create failed: ").append(sequenceInfo);
				context.getLogService().writeTrace(Log.TRACE, "Sequences", "insertDBSequence", message.toString());
			}
		}
		catch(Exception err) {
			assigned = err;
		}
		finally {
			try {
				if (ps != null) {
					ps.close();
				}
			}
			catch(Exception ignoreMe) {}
			try {
				if (conn != null) {
					conn.close();
				}
			}
			catch(Exception ignoreMe) {}
		}

		if (assigned != null) {
			throw assigned;
		}
	}

	/**
	 * Removes the row for sequenceName. When no row matches, this is only logged, not thrown.
	 */
	private static void deleteSequence(PortableContext context, String dataSourceName, String sequenceName) throws Exception
	{
		PreparedStatement ps = null;
		Exception assigned = null;
		Connection conn = null;
		try {
			conn = context.getConnection("java:comp/env/" + dataSourceName);

			StringBuffer sql = new StringBuffer();
			sql.append("delete from ").append(tableName).append(" ");
			sql.append("where ");
			sql.append(nameField).append(" = ? ");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, sequenceName);

			int howMany = ps.executeUpdate();
			if (howMany == 0) {
				StringBuffer message = new StringBuffer();
				message.append("Remove failed of  ");
				message.append(nameField).append(": ");
				message.append(sequenceName);
				context.getLogService().writeTrace(Log.TRACE, "Sequences", "deleteDBSequence", message.toString());
			}
		}
		catch(Exception err) {
			assigned = err;
		}
		finally {
			try {
				if (ps != null) {
					ps.close();
				}
			}
			catch(Exception fatal) { }
			try {
				if (conn != null) {
					conn.close();
				}
			}
			catch(Exception fatal) { }
		}

		if (assigned != null) {
			throw assigned;
		}
	}

	/**
	 * Adds INCREMENT to the stored value and returns the value it had before, which is the first
	 * number of the block just reserved: 101 becomes 201 and 101 is returned.
	 */
	private static long incrementSequence(PortableContext context,
		String dataSourceName,
		String sequenceName) throws Exception {
		PreparedStatement ps = null;
		Exception assigned = null;
		Connection conn = null;
		long seq = zero;
		try {
			conn = context.getConnection("java:comp/env/" + dataSourceName);

			StringBuffer sql = new StringBuffer();
			sql.append("UPDATE ").append(tableName).append(" ");
			sql.append("SET ").append(sequenceField);
			sql.append(" = ").append(sequenceField);
			sql.append("+").append(INCREMENT).append(" ");
			sql.append("WHERE ");
			sql.append(nameField).append(" = ? ");
			ps = conn.prepareStatement(sql.toString());
			if (sequenceName != null) {
				ps.setString(1, sequenceName);
			}
			else {
				ps.setNull(1, java.sql.Types.VARCHAR);
			}

			int howMany = ps.executeUpdate();
			// No matching row throws a FinderException, which makes getNextLongId drop its cache
			// entry.
			if (howMany == 0) {
				StringBuffer message = new StringBuffer();
				message.append("Error Setting Sequences.").append(Log.LS);
				message.append("SQL Statement: ").append(sql.toString());
				context.getLogService().writeTrace(Log.TRACE, "Sequences", "incrementDBSequence", message.toString());
				throw new FinderException("Entry " + nameField + ": " + sequenceName + " in " + tableName + " not found.");
			}
			else {
				sql = new StringBuffer();
				sql.append("SELECT ").append(sequenceField).append(" ");
				sql.append("FROM ").append(tableName).append(" ");
				sql.append("WHERE ");
				sql.append(nameField).append(" = ? ");

				if (ps != null) {
					ps.close();
				}

				ps = conn.prepareStatement(sql.toString());
				ps.setString(1, sequenceName);

				ResultSet rs = ps.executeQuery();
				// If the row is gone by the time of this SELECT, seq stays 0.
				if (rs.next()) {
					// first number of the block just reserved
					seq = rs.getLong(1) - INCREMENT;
				}
			}
		}
		catch(Exception err) {
			assigned = err;
		}
		finally {
			try {
				if (ps != null) {
					ps.close();
				}
			}
			catch(Exception fatal) { }
			try {
				if (conn != null) {
					conn.close();
				}
			}
			catch(Exception fatal) { }
		}

		if (assigned != null) {
			throw assigned;
		}

		return seq;
	}
}
