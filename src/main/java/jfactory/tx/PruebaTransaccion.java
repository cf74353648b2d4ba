/*
 * Runs a load test of the Transaction class against the pool "miPool". main fills one Propiedades
 * with global DataSource defaults and miPool overrides, builds a log, hands both to Transaction's
 * static state, then starts threads. Each thread runs one transaction that asks for the connection
 * four times, commits, ends and logs the elapsed time.
 */
package jfactory.tx;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import jfactory.util.Log;
import jfactory.util.LogFactory;
import jfactory.util.Propiedades;

public class PruebaTransaccion extends Thread
{
    private static Log log = null;
    
    public static void main(String argumentos[]) 
    {
        Propiedades propiedades = new Propiedades();
        
        // Global DataSource defaults; Transaction falls back to these when a key of the form
        // DataSource.miPool.<name> is missing.
        propiedades.put("jfactory.comm.connector.DataSource.poolTimeout", "7200");
        propiedades.put("jfactory.comm.connector.DataSource.waitTimeout", "120");
        propiedades.put("jfactory.comm.connector.DataSource.usageTimeout", "900");
        propiedades.put("jfactory.comm.connector.DataSource.maxConnectionUsages", "1000");
        propiedades.put("jfactory.comm.connector.DataSource.maxPoolSize", "15");
        
        propiedades.put("jfactory.comm.connector.DataSource.miPool.maxConnectionUsages", "1000");
        
        propiedades.put("jfactory.comm.connector.DataSource.miPool.driver", "oracle.jdbc.driver.OracleDriver");
        propiedades.put("jfactory.comm.connector.DataSource.miPool.url", "jdbc:oracle:thin:@dbhost.example:1521:oorac9");
        propiedades.put("jfactory.comm.connector.DataSource.miPool.user", "DBUSER");
        propiedades.put("jfactory.comm.connector.DataSource.miPool.password", "PASSWORD");
        
        // createJfactoryDataSource reads this per-pool usageTimeout into transactionTimeout and
        // passes it to DataSource.setLoginTimeout without checking its sign.
        propiedades.put("jfactory.comm.connector.DataSource.miPool.usageTimeout", "-1");
        propiedades.put("jfactory.comm.connector.DataSource.miPool.maxPoolSize", "5");
        propiedades.put("jfactory.comm.connector.DataSource.miPool.maxConnectionUsages", "-1");
        
        log = (new LogFactory(propiedades)).createLog();
        
        log.writeTrace("Hola");
        
        // Must run before any begin, because the Transaction constructor reads the stored
        // properties to decide between a JNDI datasource and a jfactory one.
        Transaction.setProperties(propiedades);
        // Comes after setProperties because that call overwrites the static log with the
        // "jfactory.util.Log.objetoLog" property, which is not set here.
        Transaction.setLog(log);
        
        for(int i= 0; i < 1; i++)
        {
            new PruebaTransaccion().start();
        }
    }
    
    public void run()
    {
        try
        {
            // Random pause of 0 to 249 ms so that several threads do not all ask the pool for a
            // connection at the same moment.
            sleep((int)(Math.random() * 250));
        }
        catch(Exception excepcion)
        {}
        
        for(int i = 0; i < 1; i++)
        {
            long tiempoInicial = System.currentTimeMillis();
            // No connection is taken here; the first getConnection call creates or reuses the
            // cached pool and takes one.
            Transaction tx = Transaction.begin("miPool");

            try
            {
                // Every getConnection call in these methods returns the same connection that the
                // transaction keeps, until commit or rollback releases it.
                logicaNegocio1(tx);
                logicaNegocio2(tx);
                logicaNegocio3(tx);
                logicaNegocio1(tx);

                // On success the connection goes back to the pool and the status becomes
                // STATUS_COMMITTED.
                tx.commit();
            }
            catch(Exception excepcion)
            {
            	excepcion.printStackTrace();
                
            	try
                {
                    // Rollback removes the connection from the pool instead of returning it.
                    tx.rollback();
                }
                catch(Exception excepcionRollback)
                {
                    excepcionRollback.printStackTrace();
                }
            }
            finally
            {
                try
                {
                    // After a commit the status is STATUS_COMMITTED, so end only sets
                    // STATUS_NO_TRANSACTION and releases nothing.
                    tx.end();
                }
                catch(Exception excepcion)
                {
                	excepcion.printStackTrace();
                }
            }
            
            long tiempoFinal = System.currentTimeMillis();
            
            log.writeTrace(
            	Log.TRACE, "this", "run", 
            	"Tiempo de tx "+i+": "+(tiempoFinal-tiempoInicial)+" millis"
            );
        }
    }
    
    public void logicaNegocio1(Transaction tx)
    {
        try
        {
            Connection conn = tx.getConnection();
            Statement stEmpresa = conn.createStatement();
            
            ResultSet rsEmpresa = stEmpresa.executeQuery("select razonsocial from empresas");
            rsEmpresa.next();
            log.writeTrace(Log.TRACE, "this", "logicaNegocio1", "Empresa: "+rsEmpresa.getString(1));
            
            stEmpresa.close();
            conn.close();
        }
        catch(Exception excepcion)
        {
            excepcion.printStackTrace();
        }
    }
    
    public void logicaNegocio2(Transaction tx)
    {
        try
        {
            Connection conn = tx.getConnection();
            
            // Holds the connection for 200 ms, so with logicaNegocio3 each transaction takes at
            // least about 400 ms.
            sleep(200);
            
            conn.close();
        }
        catch(Exception excepcion)
        {
            excepcion.printStackTrace();
        }
    }
    
    public void logicaNegocio3(Transaction tx)
    {
        try
        {
            Connection conn = tx.getConnection();
            
            sleep(200);
            
            conn.close();
        }
        catch(Exception excepcion)
        {
            excepcion.printStackTrace();
        }
    }
}
