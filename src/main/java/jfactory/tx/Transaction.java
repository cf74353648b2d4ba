package jfactory.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import jfactory.comm.connector.DataSource;
import jfactory.comm.connector.PooledConnection;
import jfactory.comm.connector.sql.JDBCConnection;
import jfactory.util.Log;
import jfactory.util.LogFactory;
import jfactory.util.Propiedades;
import jfactory.util.fast.FastHashtable;

/**
 * A transaction bound to one named datasource, jfactory pool or JNDI. Configuration and the
 * datasource cache are static and shared by every transaction; each instance holds at most one
 * connection, obtained lazily and kept until commit, rollback or end.
 */
public final class Transaction
{
	// No timeout
    public final static int NO_TIMEOUT = 0;
    
    // Operative status
    public final static int STATUS_ACTIVE = 0;
    public final static int STATUS_MARKED_ROLLBACK = 1;
    public final static int STATUS_PREPARED = 2;
    public final static int STATUS_COMMITTED = 3;
    public final static int STATUS_ROLLEDBACK = 4;
    public final static int STATUS_UNKNOWN = 5;
    public final static int STATUS_NO_TRANSACTION = 6;
    public final static int STATUS_PREPARING = 7;
    public final static int STATUS_COMMITTING = 8;
    public final static int STATUS_ROLLING_BACK = 9;
    
    // Status Literals
    public static final String[] STATUS_LITERALS = new String[10];
    /**
     * Each index must equal the value of its status constant; the error messages index this array
     * by status, so a new status needs its literal here.
     */
    static 
    {
        STATUS_LITERALS[0] = "STATUS_ACTIVE";
        STATUS_LITERALS[1] = "STATUS_MARKED_ROLLBACK";
        STATUS_LITERALS[2] = "STATUS_PREPARED";
        STATUS_LITERALS[3] = "STATUS_COMMITTED";
        STATUS_LITERALS[4] = "STATUS_ROLLEDBACK";
        STATUS_LITERALS[5] = "STATUS_UNKNOWN";
        STATUS_LITERALS[6] = "STATUS_NO_TRANSACTION";
        STATUS_LITERALS[7] = "STATUS_PREPARING";
        STATUS_LITERALS[8] = "STATUS_COMMITTING";
        STATUS_LITERALS[9] = "STATUS_ROLLING_BACK";
    }
    
    // Hash table for the jfactory or JNDI datasource caches
    private static FastHashtable poolCache = new FastHashtable(5);
    
    // Application context
    private static Propiedades properties = null;
    private static Properties subProperties = null;
    
    // Log object
    private static Log log = null;
    
    // Default properties for the jfactory or JNDI datasources used in the transactions
    private static boolean useJndiDatasource = false;
    private static String driver = null;
    private static String url = null;
    private static String user = null;
    private static String password = null;
    private static String poolTimeout = "7200";
    private static String waitTimeout = "120";
    private static int usageTimeout = 0;
    private static String maxPoolSize = "10";
    private static String maxConnectionUsages = "0";
    private static String jndiDatasourceName = null;
    
    // Instance fields
    private String dataSourceName = null;
    
    private boolean useJndi = false;
    
    private DataSource jfactoryDataSource = null;
    private javax.sql.DataSource jdbcDataSource = null;
    
    private PooledConnection pooledConnection = null;
    private JDBCConnection jdbcConnection = null;
    
    private int status = STATUS_NO_TRANSACTION;
    private int oldStatus = STATUS_NO_TRANSACTION;
    
	private int transactionTimeout = NO_TIMEOUT;

    /**
	 * Method "setProperties"<br><br>
	 * 
	 * Sets the application context
	 * 
	 * @param properties Application context
	 */
    public static void setProperties(Propiedades properties)
    {
        // A later call reloads only when this subset differs from the one already loaded. With the
        // same subset, the new Propiedades object is ignored entirely, including keys outside it.
        Properties subProperties = properties.getSubProperties("jfactory.comm.connector.DataSource");
        
        boolean loadProperties = false;
        
        if(Transaction.properties == null)
        {
            loadProperties = true;
        }
        else if(!Transaction.subProperties.equals(subProperties))
        {
            // A changed configuration frees every cached jfactory pool and empties the cache, so
            // the next transactions build their datasources again. JNDI entries are dropped
            // without being freed.
            synchronized(Transaction.class)
            {
                for(Enumeration e = poolCache.keys(); e.hasMoreElements();)
                {
                    Object key = e.nextElement();
                    Object value = poolCache.get(key);
                    
                    if(value instanceof DataSource)
                    {
                        ((DataSource)value).freeResources();
                    }
                }
                
                poolCache = new FastHashtable(5);
                
                loadProperties = true;
            }
        }
        
        if(loadProperties)
        {
        	Transaction.properties = properties;
        	Transaction.subProperties = subProperties;
        	
        	Transaction.useJndiDatasource = 
        		Transaction.properties.getBoolean(
        			"jfactory.comm.connector.DataSource.useJndiDatasource", 
        			Transaction.useJndiDatasource
        		);
        	
        	// The current value is the fallback, so a key absent from a later load keeps the value
        	// from the earlier one, not the initial default.
        	Transaction.driver = Transaction.properties.getString("jfactory.comm.connector.DataSource.driver", Transaction.driver);
            Transaction.url = Transaction.properties.getString("jfactory.comm.connector.DataSource.url", Transaction.url);
            Transaction.user = Transaction.properties.getString("jfactory.comm.connector.DataSource.user", Transaction.user);
            Transaction.password = Transaction.properties.getString("jfactory.comm.connector.DataSource.password", Transaction.password);
            
            Transaction.poolTimeout = Transaction.properties.getString("jfactory.comm.connector.DataSource.poolTimeout", Transaction.poolTimeout);
            Transaction.waitTimeout = Transaction.properties.getString("jfactory.comm.connector.DataSource.waitTimeout", Transaction.waitTimeout);
            Transaction.usageTimeout = Transaction.properties.getInt("jfactory.comm.connector.DataSource.usageTimeout", Transaction.usageTimeout);
            
            Transaction.maxPoolSize = Transaction.properties.getString("jfactory.comm.connector.DataSource.maxPoolSize", Transaction.maxPoolSize);
            Transaction.maxConnectionUsages = Transaction.properties.getString("jfactory.comm.connector.DataSource.maxConnectionUsages", Transaction.maxConnectionUsages);
        	
        	Transaction.jndiDatasourceName = Transaction.properties.getString("jfactory.comm.connector.DataSource.jndiDatasourceName", Transaction.jndiDatasourceName);
        	
        	// Replaces any log set earlier with the value stored under this key; setLog has to be
        	// called again afterwards.
        	Transaction.log = (Log)Transaction.properties.get("jfactory.util.Log.objetoLog");
        }
    }
    
    /**
	 * Method "setLog"<br><br>
	 * 
	 * Sets the log object
	 * 
	 * @param log Log object
	 */
    public static void setLog(Log log)
    {
    	Transaction.log = log;
    }
    
    /**
	 * Method "getLog"<br><br>
	 * 
     * @return Log object
	 */
    public static Log getLog()
    {
        if(log == null)
        {
            // Built from the application context, so setProperties should have been called first.
            log = (new LogFactory(properties)).createLog();
        }
        
        return log;
    }
    
    /**
	 * Method "begin"<br><br>
	 * 
	 * Begins a transaction<br><br>
	 * 
	 * This method establishes whether the datasource used in the transaction is a jfactory or a JNDI datasource<br>
	 * Actually does not begins the transaction, that is delayed to the call to the "getConnection" method in order to obtain the connection<br><br>
	 * 
	 * @param datasourceName Name of the jfactory or JNDI datasource used in the transaction
	 * 
	 * @return Transaction object with status STATUS_ACTIVE
	 * 
	 */
    public static Transaction begin(String datasourceName)
    {
    	// No connection is obtained here; see getConnection.
    	return new Transaction(datasourceName);
    }
    
    /**
	 * Constructor "Transaction"<br><br>
	 */
    private Transaction(String datasourceName)
    {
        status = STATUS_ACTIVE;
        
        dataSourceName = datasourceName;
		
		// A per-name useJndiDatasource key overrides the global flag. Requires setProperties to
		// have run first; otherwise properties is null and this throws NullPointerException.
		useJndi = properties.getBoolean(
			"jfactory.comm.connector.DataSource."+
			dataSourceName+"."+"useJndiDatasource", 
			useJndiDatasource
		);
    }
    
    /**
	 * commit
	 * 
	 * Makes the transaction commit and release, if used, the connection used in the transaction<br><br>
	 * 
	 * The transaction must been obtained by the "begin" method<br>
	 * 
	 * This method make the underlying connection commit by calling the "commit" method in it.<br>
	 * If no errors are produced, the status of the transaction is STATUS_COMMITTED; if the commit fails,<br>
	 * the connection is discarded and the status is STATUS_ROLLEDBACK<br><br>
	 * 
	 * If the transaction is not in the status STATUS_ACTIVE, STATUS_PREPARED or STATUS_COMMITTED,<br>
	 * throws a "IllegalStateException" exception<br><br>
	 * 
	 * @exception IllegalStateException If the commit is not possible
	 * @exception SQLException If any error is produced in the SQL execution
	 * 
	 */
    public void commit() throws IllegalStateException, SQLException
    {
        // Commit proceeds only from STATUS_ACTIVE, STATUS_PREPARED or STATUS_COMMITTED; both
        // groups of cases throw the same exception.
        switch(status)
        {
            case STATUS_MARKED_ROLLBACK:
            case STATUS_ROLLEDBACK:
            case STATUS_ROLLING_BACK:
                
                throw(new IllegalStateException(
                		"Illegal state for commit. Current status: "+
                		STATUS_LITERALS[status]+
                		"; old status: "+
                		STATUS_LITERALS[oldStatus]
                	));
                
                
            case STATUS_UNKNOWN:
            case STATUS_NO_TRANSACTION:
            case STATUS_PREPARING:
            case STATUS_COMMITTING:
                
                throw(new IllegalStateException(
                		"Illegal state for commit. Current status: "+
                		STATUS_LITERALS[status]+
                		"; old status: "+
                		STATUS_LITERALS[oldStatus]
                	));
        }
        
        // oldStatus keeps the status before this operation so that error messages can show it.
        oldStatus = status;
        status = STATUS_COMMITTING;
        
        if(jdbcConnection != null)
        {
            try
            {
                jdbcConnection.commit();
            }
            catch(SQLException exception)
            {
                // The failed connection does not go back to the pool
                discardConnection();

                status = STATUS_ROLLEDBACK;

                throw(exception);
            }

            // A successful commit returns the connection to the pool, so a later getConnection
            // obtains a new one.
            releaseConnection();

            status = STATUS_COMMITTED;
        }
        else
        {
            // Nothing was ever obtained, so there is nothing to commit.
            status = STATUS_COMMITTED;
        }
    }
    
    /**
	 * rollback
	 * 
	 * Makes the transaction rollback and release, if used, the connection used in the transaction<br><br>
	 * 
	 * The transaction must been obtained by the "begin" method<br><br>
	 * 
	 * This method make the underlying connection rollback by calling the "rollback" method in it.<br>
	 * If no errors are produced, the status of the transaction is STATUS_ROLLEDBACK<br><br>
	 * 
	 * If the transaction is in the status STATUS_UNKNOWN, STATUS_NO_TRANSACTION, STATUS_PREPARING,<br>
	 * STATUS_COMMITTING or STATUS_ROLLING_BACK, throws a "IllegalStateException" exception<br><br>
	 * 
	 * @exception IllegalStateException If the rollback is not possible
	 * @exception SQLException If any error is produced in the SQL execution
	 * 
	 */
    public void rollback() throws IllegalStateException, SQLException
    {
        // Rollback is allowed from STATUS_ACTIVE, STATUS_MARKED_ROLLBACK, STATUS_PREPARED,
        // STATUS_COMMITTED and STATUS_ROLLEDBACK.
        switch(status)
        {
                
            case STATUS_UNKNOWN:
            case STATUS_NO_TRANSACTION:
            case STATUS_PREPARING:
            case STATUS_COMMITTING:
            case STATUS_ROLLING_BACK:
                
                throw(new IllegalStateException(
                		"Illegal state for rollback. Current status: "+
                		STATUS_LITERALS[status]+
                		"; old status: "+
                		STATUS_LITERALS[oldStatus]
                	));
        }
        
        oldStatus = status;
        status = STATUS_ROLLING_BACK;
        
        if(jdbcConnection != null)
        {
            try
            {
                jdbcConnection.rollback();
            }
            catch(SQLException exception)
            {
                throw(exception);
            }
            finally
            {
                // Runs even when the rollback throws: the connection is always removed rather than
                // returned to the pool, and the status always ends as STATUS_ROLLEDBACK.
                discardConnection();

                status = STATUS_ROLLEDBACK;
            }
        }
        else
        {
            status = STATUS_ROLLEDBACK;
        }
    }

    /**
	 * setRollbackOnly
	 * 
	 * Marks the transaction for rollback ONLY<br><br>
	 * 
	 * If the transaction is in the status STATUS_UNKNOWN, STATUS_NO_TRANSACTION, STATUS_PREPARING,<br>
	 * STATUS_COMMITTING or STATUS_ROLLING_BACK, throws a "IllegalStateException" exception<br><br>
	 * 
	 * @exception IllegalStateException If the mark for rollback is not possible
	 * 
	 */
    public void setRollbackOnly() throws IllegalStateException
    {
        setRollbackOnly(true);
    }

   /**
	 * setRollbackOnly
	 * 
	 * Marks the transaction for rollback ONLY<br><br>
	 * 
	 * If the transaction is in the status STATUS_UNKNOWN, STATUS_NO_TRANSACTION, STATUS_PREPARING,<br>
	 * STATUS_COMMITTING or STATUS_ROLLING_BACK, throws a "IllegalStateException" exception<br><br>
	 * 
	 * @param setMark If true marks the transaction for rollback.
	 * If false, changes the transaction status to the previous to be marked for rollback
	 * 
	 * @exception IllegalStateException If the mark for rollback is not possible
	 * 
	 */
    public void setRollbackOnly(boolean setMark) throws IllegalStateException
    {
        if(setMark)
        {
            switch(status)
            {
                case STATUS_UNKNOWN:
                case STATUS_NO_TRANSACTION:
                case STATUS_PREPARING:
                case STATUS_COMMITTING:
                case STATUS_ROLLING_BACK:
                    
                    throw(new IllegalStateException(
                    		"Illegal state for marking rollbackonly. Current status: "+
                    		STATUS_LITERALS[status]+
                    		"; old status: "+
                    		STATUS_LITERALS[oldStatus]
                    	));
            }
            
            // Marking twice stores STATUS_MARKED_ROLLBACK as oldStatus, so a single unmark
            // afterwards leaves the transaction still marked.
            oldStatus = status;
            status = STATUS_MARKED_ROLLBACK;
        }
        else
        {
            // Unmarking restores the status saved when marking. For example, ACTIVE, then mark,
            // then unmark gives STATUS_ACTIVE with oldStatus STATUS_MARKED_ROLLBACK. Unmarking
            // when not marked does nothing.
            if(status == STATUS_MARKED_ROLLBACK)
            {
                status = oldStatus;
                oldStatus = STATUS_MARKED_ROLLBACK;
            }
        }
    }
    
    /**
	 * end
	 * 
	 * Ends the transaction, making the commit if the transaction is in the status
	 * STATUS_ACTIVE or STATUS_PREPARED, or the rollback if it is in the status STATUS_MARKED_ROLLBACK
	 * 
	 * It also releases the used connection<br><br>
	 * 
	 * The transaction must been obtained by the "begin" method<br><br>
	 * 
	 * If the status of the transaction is STATUS_UNKNOWN, STATUS_PREPARING, STATUS_COMMITTING or
	 * STATUS_ROLLING_BACK, an exception IllegalStateException is launched<br><br>
	 * 
	 * @exception IllegalStateException If the transaction is in an illegal status for the operation
	 * @exception SQLException If any error occurs making the commit or rollback
	 */
    public void end() throws IllegalStateException, SQLException
    {
        // STATUS_COMMITTED, STATUS_ROLLEDBACK and STATUS_NO_TRANSACTION match no case; they just
        // fall through to the reset below.
        switch(status)
        {
            case STATUS_ACTIVE:
            case STATUS_PREPARED:
            	
            	commit();
            	break;
            	 
            case STATUS_MARKED_ROLLBACK:
            	
            	rollback();
            	break;
            	
            case STATUS_PREPARING:
            case STATUS_ROLLING_BACK:
            case STATUS_COMMITTING:
            case STATUS_UNKNOWN:
                
                throw(new IllegalStateException(
                		"Illegal state for end the transaction. Current status: "+
                		STATUS_LITERALS[status]+
                		"; old status: "+
                		STATUS_LITERALS[oldStatus]
                	));
        }
        
        // Not reached if the commit or rollback above throws, so the status stays at the value
        // that operation left.
        oldStatus = status;
        status = STATUS_NO_TRANSACTION;
        
        // Any connection still held goes back to the pool and is not discarded.
        if(jdbcConnection != null)
        {
            releaseConnection();
        }
    }
    
    /**
	 * Method "getStatus"<br><br>
	 * 
     * @return Current transaction status
	 */
    public int getStatus()
    {
        return(status);
    }
    
    /**
     * getRollbackOnly
     * 
     * Returns informing about if the current transaction is marked or not for rollback ONLY<br><br>
	 * 
     * @return <code>true</code> if the transaction is marked as rollback ONLY<br>
     * <code>false</code> otherwise
     * 
     */
    public boolean getRollbackOnly()
    {
        // Also true once the transaction is rolling back or has been rolled back, not only when it
        // is marked.
        return(status == STATUS_MARKED_ROLLBACK ||
               status == STATUS_ROLLEDBACK ||
               status == STATUS_ROLLING_BACK);
    }
    
    /**
     * setTransactionTimeout
     * 
     * Sets the login timeout of the datasources used by the transaction
     * 
     * @param seconds The timeout in seconds
     */
    public void setTransactionTimeout(int seconds)
    {
        // Negative values are ignored; zero is accepted.
        if(seconds >= 0)
        {
            transactionTimeout = seconds;
            
            if(jfactoryDataSource != null)
            {
            	// Static call: it applies to all jfactory datasources, not only this
            	// transaction's.
            	DataSource.setLoginTimeout(transactionTimeout);
            }
            
            // Only datasources this transaction has already obtained are updated. Creating a
            // datasource later overwrites transactionTimeout with the configured usageTimeout.
            if(jdbcDataSource != null)
            {
            	try
                {
            		jdbcDataSource.setLoginTimeout(transactionTimeout);
            	}
                catch(Exception excepcion)
                {}
            }
        }
    }
    
    /**
     * getConnection
     * 
     * Obtaind a JDBC connection object<br><br>
     * 
	 * If the transaction has not a established connection, obtains a connection from<br>
	 * the jfactory or JNDI datasource and establishes it for the transaction and returns it<br>
	 * to the caller<br><br>
	 * 
	 * If the transaction is in the status STATUS_MARKED_ROLLBACK, STATUS_UNKNOWN, STATUS_PREPARING,
	 * STATUS_COMMITTING or STATUS_ROLLING_BACK, throws a "IllegalStateException" exception<br>
	 * 
	 * @exception IllegalStateException If the transaction is in an illegal status for the operation
	 * @exception Exception If a failuer occurs obtaining the JDBC connection
     */
    public Connection getConnection() throws Exception
    {
        // Allowed from STATUS_ACTIVE, STATUS_PREPARED, STATUS_COMMITTED, STATUS_ROLLEDBACK and
        // STATUS_NO_TRANSACTION. Success always leaves STATUS_ACTIVE, so calling this after a
        // commit or rollback reopens the transaction with a new connection.
        switch(status)
        {
            case STATUS_MARKED_ROLLBACK:
            case STATUS_UNKNOWN:
            case STATUS_PREPARING:
            case STATUS_COMMITTING:
            case STATUS_ROLLING_BACK:
                
                throw(new IllegalStateException(
                		"Illegal state for obtaining a connection. Current status: "+
                		STATUS_LITERALS[status]+
                		"; old status: "+
                		STATUS_LITERALS[oldStatus]
                	));
        }
        
        // Mark the transaction as preparing while the connection is obtained
        status = STATUS_PREPARING;
        
        // Repeated calls return the same connection until commit, rollback or end releases it.
        if(jdbcConnection == null)
        {
            try
            {
                if(!useJndi)
                {
                    pooledConnection = 
                    	getJfactoryDataSource().getConnection();

                    jdbcConnection = 
                    	(JDBCConnection)pooledConnection.getConnection();
                }
                else
                {
                    // The raw connection from the JNDI datasource is wrapped so that both paths
                    // hand out a JDBCConnection.
                    jdbcConnection =
                        new JDBCConnection(getJndiDataSource().getConnection());
                }
            }
            catch(Exception exception)
            {
                // After a failure, a later getConnection may retry.
                status = STATUS_NO_TRANSACTION;
                
                throw(exception);
            }
        }
        
        status = STATUS_ACTIVE;
        
        return(jdbcConnection);
    }
    
    /**
	 * Method "toString"<br><br>
	 * 
     * @return String con the values of the properties of this object
	 * 
	 */
    public String toString()
    {
        return(toStringBuffer().toString());
    }
    
    /**
	 * Method "toStringBuffer". <br><br>
	 * 
     * @return StringBuffer con the values of the properties of this object
	 * 
	 */
    public StringBuffer toStringBuffer()
    {
        Object datasourceObject;
        
        if(useJndi)
        {
            if(jdbcDataSource != null)
            {
                datasourceObject = jdbcDataSource.toString();
            }
            else
            {
                datasourceObject = "null (not obtained)";
            }
        }
        else
        {
            if(jfactoryDataSource != null)
            {
                datasourceObject = jfactoryDataSource.toStringBuffer();
            }
            else
            {
                datasourceObject = "null (not created)";
            }
        }

        StringBuffer sb = new StringBuffer(
    		128
    	);
        // Requires setProperties to have run, since the application context is printed here.
        sb.append("Transaction object: ").append(super.toString()).
               append(Log.LS).
               append("\tCurrent status: ").append(STATUS_LITERALS[status]).
               append("; old status: ").append(STATUS_LITERALS[oldStatus]).
               append(Log.LS).
               append("\tApplication context: ").append(properties.toStringBuffer(2)).append(Log.LS).
               append("\tDatasource name: ").append(dataSourceName).
               append(Log.LS).
               append("\tDatasource object: ").append(datasourceObject);
        
        return(sb);
    }
    
    /**
	 * Method "getDataSourceName"<br><br>
	 * 
     * @return The name of the datasource used in the current transaction
	 * 
	 */
    public String getDataSourceName()
    {
        return(dataSourceName);
    }
    
    /**
	 * Method "getJfactoryDataSource"<br><br>
	 * 
     * @return The jfactory datasource used in the current transaction, or null if a JNDI datasource is used
	 * 
	 */
    public DataSource getJfactoryDataSource() throws Exception
    {
        if(useJndi)
        {
            return(null);
        }
        else
        {
            if(jfactoryDataSource == null)
            {
                // The first lookup takes no lock; the check is repeated under the class lock so
                // that only one pool is created per name, however many threads start at once.
                jfactoryDataSource = 
                	(DataSource)poolCache.get(dataSourceName);
                
                if(jfactoryDataSource == null)
                {
                    synchronized(Transaction.class)
                    {
                        jfactoryDataSource =
                            (DataSource)poolCache.get(dataSourceName);
                        
                        if(jfactoryDataSource == null)
                        {
                            createJfactoryDataSource();
                            
                            poolCache.put(
                            	dataSourceName, jfactoryDataSource
                            );
                        }
                    }
                }
            }
        }
        
        return(jfactoryDataSource);
    }
    
    /**
	 * Method "getJndiDataSource"<br><br>
	 * 
     * @return The JNDI datasource used in the current transaction
	 * 
	 */
    private javax.sql.DataSource getJndiDataSource() throws Exception
    {
       if(jdbcDataSource == null)
       {
           jdbcDataSource =
        	   (javax.sql.DataSource)poolCache.get(dataSourceName);
           
           if(jdbcDataSource == null)
           {
               synchronized(Transaction.class)
               {
                   jdbcDataSource =
                       (javax.sql.DataSource)poolCache.get(dataSourceName);
                   
                   if(jdbcDataSource == null)
                   {
                       lookupJndiDataSource();
                       
                       poolCache.put(
                    	   dataSourceName, jdbcDataSource
                       );
                   }
               }
           }
       }
       
       return(jdbcDataSource);
    }
    
    /**
	 * Method "createJfactoryDataSource". <br><br>
	 * 
	 * Creates a jfactory datasource
	 * 
	 */
    private void createJfactoryDataSource() throws Exception
    {
        // Builds the pool settings from the per-name keys, falling back to the global values
        // loaded in setProperties.
        Propiedades properties = new Propiedades();
        
        properties.put(
        	"jfactory.comm.connector.DataSource.driver",
            Transaction.properties.getString(
            	"jfactory.comm.connector.DataSource."+dataSourceName+"."+"driver", 
            	driver
            )
        );
        
        properties.put(
        	"jfactory.comm.connector.DataSource.url",
            Transaction.properties.getString(
            	"jfactory.comm.connector.DataSource."+dataSourceName+"."+"url", 
            	url
            )
        );
        
        properties.put(
        	"jfactory.comm.connector.DataSource.user",
            Transaction.properties.getString(
            	"jfactory.comm.connector.DataSource."+dataSourceName+"."+"user", 
            	user
            )
        );
        
        properties.put(
        	"jfactory.comm.connector.DataSource.password",
            Transaction.properties.getString(
            	"jfactory.comm.connector.DataSource."+dataSourceName+"."+"password", 
            	password
            )
        );
        
        properties.put(
        	"jfactory.comm.connector.DataSource.poolTimeout",
            Transaction.properties.getString(
            	"jfactory.comm.connector.DataSource."+dataSourceName+"."+"poolTimeout", 
            	poolTimeout
            )
        );
        
        properties.put(
        	"jfactory.comm.connector.DataSource.waitTimeout",
            Transaction.properties.getString(
            	"jfactory.comm.connector.DataSource."+dataSourceName+"."+"waitTimeout", 
            	waitTimeout
            )
        );
        
        // usageTimeout serves as both the pool's usageTimeout and the login timeout set below.
        transactionTimeout = Transaction.properties.getInt(
    		"jfactory.comm.connector.DataSource."+dataSourceName+"."+"usageTimeout", 
        	usageTimeout
        );
        
        properties.put(
        	"jfactory.comm.connector.DataSource.usageTimeout", 
        	String.valueOf(transactionTimeout)
        );
        
        properties.put(
        	"jfactory.comm.connector.DataSource.maxPoolSize",
            Transaction.properties.getString(
            	"jfactory.comm.connector.DataSource."+dataSourceName+"."+"maxPoolSize", 
                maxPoolSize
            )
        );
        
        properties.put(
        	"jfactory.comm.connector.DataSource.maxConnectionUsages",
            Transaction.properties.getString(
            	"jfactory.comm.connector.DataSource."+dataSourceName+"."+"maxConnectionUsages", 
                maxConnectionUsages
            )
        );
        
        properties.put(
        	"jfactory.util.Log.objetoLog",
        	getLog()
        );
        
        jfactoryDataSource = new DataSource(
    		dataSourceName, properties
    	);
        
        // Static setter, so every jfactory datasource gets this login timeout, including those
        // created earlier.
        DataSource.setLoginTimeout(transactionTimeout);
    }
    
    /**
	 * Attempts to get a JNDI datasource in the current context<br><br>
	 * 
	 * Throws an exceptions if the dataource could not been obtained
	 * 
	 */
    private void lookupJndiDataSource() throws Exception
    {
        String jndiName =
            Transaction.properties.getString(
                "jfactory.comm.connector.DataSource."+dataSourceName+"."+"jndiDatasourceName", jndiDatasourceName
                );
        
        transactionTimeout =
                Transaction.properties.getInt(
                	"jfactory.comm.connector.DataSource."+dataSourceName+"."+"usageTimeout", 
                	usageTimeout
                );
        
        InitialContext initialContext = new InitialContext();
        
        // The name is looked up first under "java:comp/env/". On any failure it is looked up as
        // given, and an error from that second lookup propagates.
        try
        {
            jdbcDataSource = 
                (javax.sql.DataSource)((Context)initialContext.lookup("java:comp/env/")).lookup(jndiName);
        }
        catch(Throwable error)
        {
            jdbcDataSource = 
                (javax.sql.DataSource)initialContext.lookup(jndiName);
        }
        
        // A value of 0 (NO_TIMEOUT) leaves the datasource's login timeout unchanged.
        if(transactionTimeout != NO_TIMEOUT)
        {
        	jdbcDataSource.setLoginTimeout(transactionTimeout);
        }
    }
    
    /**
	 * Method "releaseConnection". <br><br>
	 * 
	 * Returns the connection got by the transaction to the internal connection pool,<br>
	 * or closes it physically when a JNDI datasource is used<br><br>
	 * 
	 */
     private void releaseConnection()
     {
         try
         {
             if(!useJndi)
             {
                 jfactoryDataSource.returnConnection(pooledConnection);
             }
             else
             {
            	 // On the JNDI path the connection is closed physically, both when releasing and
            	 // when discarding.
            	 jdbcConnection.phisicalClose();
             }
         } 
         catch(Throwable error) 
        {}
         finally
         {
             // Cleared even if the return fails, so the next getConnection obtains a new
             // connection.
             pooledConnection = null;
             jdbcConnection = null;
         }
     }
    
    /**
	 * Method "discardConnection"<br><br>
	 * 
	 * Removes the connection got by the transaction from the internal connection pool,<br>
	 * or closes it physically when a JNDI datasource is used<br><br>
	 * 
	 */
     private void discardConnection()
     {
         try
         {
             if(!useJndi)
             {
                 // Removing keeps a connection whose commit failed, or that was rolled back, from
                 // being handed out again.
                 jfactoryDataSource.removeConnection(pooledConnection);
             }
             else
             {
            	 jdbcConnection.phisicalClose();
             }
         } 
         catch(Throwable error) 
         {}
         finally
         {
             // Cleared even if the removal fails; errors from it are swallowed.
             pooledConnection = null;
             jdbcConnection = null;
         }
     }

}
