package jfactory.util;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * Creates Log instances and keeps them in a static table keyed by the copied log settings, so
 * factories with the same settings can get the same instance.
 */
public final class LogFactory {

    // Variables para control de caducidad de propiedades
    private static long expirationMillis  =  60000;
    /**
     * Shared by all factories: the project properties are read from the file again once more than
     * expirationMillis (60000 ms, one minute) has passed since the last load.
     */
    private static long lastLoadTime      =  System.currentTimeMillis();

    // propiedades del log y objeto log correspondiente
    private Propiedades properties = null;
    /**
     * Holds only the subset of settings used as the logCache key.
     */
    private Propiedades logProperties = null;
    private Log log = null;

    // Hashtable estática de objetos log
    private static Hashtable logCache = new Hashtable();

    private static final String DUMMIE_LOG_CLASS = "jfactory.util.DummieLog";
    private static final String ASYNC_LOG_CLASS = "jfactory.util.AsynchronousLog";

    private static int defaultLevel = Log.TRACE;

    /**
     * Crear un nuevo LogFactory con los atributos indicados.
     *
     * @param propiedades objeto de tipo Propiedades con la configuración del Log
     */
    public LogFactory(Propiedades propiedades) {
        this.properties = propiedades;
        copyProperties();
    }

    public LogFactory(Propiedades propiedades, String appName) {
        this.properties = propiedades;
        // This writes the application name into the caller's own Propiedades object.
        this.properties.putString("jfactory.util.Log.nombreAplicacion", appName);
        copyPropertiesWithAppName();
    }

    /**
     * Crear un nuevo LogFactory leyendo la configuración del log
     * desde el fichero de propiedades del proyecto.
     */
    public LogFactory() {
        // Leer las propiedades de configuración del log
        properties = getPropiedadesProyecto();
        // Guardar las que que son de interés y son compartidas para el log
        copyProperties();
    }

    /**
     * Missing values get their defaults here, so the cache key holds the settings actually in
     * effect; for example, a missing nombreFicheroLog gives "log.log".
     */
    private void copyProperties() {
        logProperties = new Propiedades();
        logProperties.putString("jfactory.util.Log.class", properties.getString("jfactory.util.Log.class"));
        logProperties.putInt("jfactory.util.Log.nivelTraza", properties.getInt("jfactory.util.Log.nivelTraza", Log.NIVEL_TRAZA_DEFECTO));
        logProperties.putBoolean("jfactory.util.Log.ficherosUnicos", properties.getBoolean("jfactory.util.Log.ficherosUnicos", false));
        logProperties.putString("jfactory.util.Log.nombreFicheroLog", properties.getString("jfactory.util.Log.nombreFicheroLog", "log.log"));
        logProperties.putString("jfactory.util.Log.nombreFicheroTraza", properties.getString("jfactory.util.Log.nombreFicheroTraza", "traza.traza"));
    }

    private void copyPropertiesWithAppName() {
        logProperties = new Propiedades();
        logProperties.putString("jfactory.util.Log.class", properties.getString("jfactory.util.Log.class"));
        logProperties.putInt("jfactory.util.Log.nivelTraza", properties.getInt("jfactory.util.Log.nivelTraza", Log.NIVEL_TRAZA_DEFECTO));
        logProperties.putBoolean("jfactory.util.Log.ficherosUnicos", properties.getBoolean("jfactory.util.Log.ficherosUnicos", false));
        logProperties.putString("jfactory.util.Log.nombreFicheroLog", properties.getString("jfactory.util.Log.nombreFicheroLog", "log.log"));
        logProperties.putString("jfactory.util.Log.nombreFicheroTraza", properties.getString("jfactory.util.Log.nombreFicheroTraza", "traza.traza"));
        // Unlike copyProperties, the application name is part of the key, so each name gets its
        // own cached Log.
        logProperties.putString("jfactory.util.Log.nombreAplicacion", properties.getString("jfactory.util.Log.nombreAplicacion", "[root]"));
    }

    /**
     * Método Factory para la creación de objeto log,
     * según las propiedades definidas (clase jfactory.util.Log).
     * @return log objeto Log definido
     * @see    jfactory.util.AsynchronousLog
     */
    public final Log createLog() {
        
        // Si está definido en la factoría, retornar ese
        if(log != null) {
        	// Lookup order: this factory's own instance, then the static cache, then an object
        	// stored under jfactory.util.Log.objetoLog, and only then a new instance created by
        	// reflection.
        	return log;
        }
        // buscar en caché
        if (log == null) {
            log = (Log) logCache.get(logProperties);

            // Si existe instancia en caché, retornarla
            if (log != null) {
            	return log;
            }
        }
        
        if (log == null) {
            // si no, enchufarle el objetoLog correspondiente a la configuración actual
            log = (Log) properties.get("jfactory.util.Log.objetoLog");
        }
        
        if (log == null) {
            try {
                // The class name comes from jfactory.util.Log.class, then from jfactory.util.Log,
                // and otherwise defaults to DummieLog.
                String logClass = properties.getString("jfactory.util.Log.class", properties.getString("jfactory.util.Log", DUMMIE_LOG_CLASS));
                Class clase = Class.forName(logClass);
                log = (Log) clase.newInstance();
                log.setProperties(properties);
                // Las instancias de Log4jLog no se guardan
                if(!logClass.equals("jfactory.util.Log4jLog")) {
                    // Log4jLog instances are kept out of both caches, so each factory creates a
                    // fresh one, and its setProperties configures Log4j again.
                    properties.put("jfactory.util.Log.objetoLog", log);
                    logCache.put(logProperties, log);
                }
            }
            catch (Exception e) {
                System.err.println(e + " Excepción en el método LogFactory.crearInstancia() ");
                e.printStackTrace();
                // On failure nothing is cached and null is returned; callers must check for null.
                return null;
            }
        }
        // Devolver la instancia para uso
        return log;
    }

    public final Log createLog(boolean queueLogMsg) {
        return createLog();
    }

    /**
     * Leer las propiedades desde el fichero (siempre el mismo)
     * y controlar el tiempo máximo que pueden estar en caché.
     *
     * @return  Propiedades PropiedadesProyecto
     */
    public Propiedades getPropiedadesProyecto() {

        long now = System.currentTimeMillis();
        // Expiry only drops the cached properties, which are reloaded below. For example, 61000 ms
        // after the last load the file is read again.
        if (now - lastLoadTime > expirationMillis) {
            properties = null;
            lastLoadTime = now;
        }
        try {
            if (properties == null) {
                properties = new Propiedades();

                // Recuperar el fichero de propiedades. Este está en /propertyFiles/log.properties
                InputStream is = properties.getClass().getResourceAsStream("/propertyFiles/log.properties");
                // If the resource is missing the properties stay empty, and every setting below
                // falls back to its default.
                if (is != null)
                    properties.load(is);
                // A reload also resets the subset used as the cache key.
                logProperties = new Propiedades();
            }
            if (properties.getString("jfactory.util.Log.class" ) == null) {
                properties.putString("jfactory.util.Log.class", DUMMIE_LOG_CLASS); // Por defecto un dummieLog
            }
            String queueLogMsg = properties.getString("jfactory.util.Log.queueLogMsg");
            // The check is case-sensitive: only a missing value or exactly "NO" means no; any
            // other value, "no" included, becomes "YES".
            if( queueLogMsg == null || queueLogMsg.equals("NO") ) {
                properties.putString("jfactory.util.Log.queueLogMsg", "NO");
            } else {
                properties.putString("jfactory.util.Log.queueLogMsg", "YES");
            }
            // A value of -1 is replaced by the default trace level.
            if( properties.getInt("jfactory.util.Log.nivelTraza") == -1 ) {
                properties.putInt("jfactory.util.Log.nivelTraza", Log.NIVEL_TRAZA_DEFECTO);
            }
            if( properties.getString("jfactory.util.Log.nombreFicheroLog" ) == null) {
                properties.putString("jfactory.util.Log.nombreFicheroLog", "\\log\\Sch.log");
            }
            if( properties.getString("jfactory.util.Log.nombreFicheroTraza" ) == null) {
                properties.putString("jfactory.util.Log.nombreFicheroTraza", "\\log\\Sch.traza");
            }
        } catch(Exception e) {
            System.err.println("Excepción: "+ e);
            e.printStackTrace();
            // Returns null if reading or completing the properties fails.
            return null;
        }
        return properties;
    }
}
