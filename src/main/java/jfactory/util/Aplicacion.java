package jfactory.util;

import java.io.File;

import jfactory.util.fast.FastHashtable;

/**
 * Clase abstracta Aplicaci&oacute;n.
 * Clase a heredar por cualquier aplicaci&oacute;n que use la creacion de un Log v&iacute;a
 * propiedades.
 */
public abstract class Aplicacion {

    // Datos generales de la aplicacion
    private static String nombreAplicacion = null;
    private static String descripcionAplicacion = null;

	// Directorio base de la aplicacion
	private static String dirBase = System.getProperty("user.dir");

    // Propiedades
    private static String ficheroPropiedades = null;

    // Propiedades de la aplicacion, cargadas a partir de un archivo de propiedades.
    private static Propiedades propiedades = null;

    // Objeto log
    private static Log log = null;

    /**
     * Obtiene el nombre de la aplicaci&oacute;n.
     *
     * @return Nombre de la aplicaci&oacute;n.
     */
    public static final String getNombreAplicacion() {
        return nombreAplicacion;
    }


    /**
     * Obtiene la descripci&oacute;n de la aplicaci&oacute;n.
     *
     * @return Descripci&oacute;n de la aplicaci&oacute;n.
     */
    public static final String getDescripcionAplicacion() {
        return descripcionAplicacion;
    }


	/**
	 * Obtiene el directorio base.
	 *
	 * @return Directorio base.
	 */
    public static final String getDirBase () {
		return dirBase;
	}


    /**
     * Obtiene las propiedades de la aplicaci&oacute;n.
     *
     * @return Propiedades de la aplicaci&oacute;n.
     */
    public static final Propiedades getPropiedades() {
        return propiedades;
    }


    /**
     * Obtiene el fichero de propiedades de la aplicaci&oacute;n.
     *
     * @return Fichero de propiedades de la aplicaci&oacute;n.
     */
    public static final String getFicheroPropiedades() {
        return ficheroPropiedades;
    }


    /**
     * Obtiene el Log de la aplicaci&oacute;n.
     *
     * @return Log de la aplicaci&oacute;n.
     */
    public static final Log getLog() {
        return log;
    }


    /**
     * Establece el nombre de la aplicacion.
     *
     * @param nombre Nombre de la aplicaci&oacute;n.
     */
    public static final void setNombreAplicacion(String nombre) {
        nombreAplicacion = nombre;
    }


    /**
     * Establece la descripcion de la aplicacion.
     *
     * @param descripcion Descripci&oacute;n de la aplicaci&oacute;n.
     */
    public static final void setDescripcionAplicacion(String descripcion) {
        descripcionAplicacion = descripcion;
    }


	/**
	 * Establece el directorio base.
	 *
	 * @param directorio Directorio base.
	 */
    public static final void setDirBase (String directorio) {
		dirBase = directorio;
	}


    /**
     * Establece el fichero de propiedades.
     *
     * @param file Fichero de propiedades.
     */
    public static final void setFicheroPropiedades(String file) {
        ficheroPropiedades = file;
    }


    /**
     * Establece el objeto que contendrá las propiedades de la aplicación.
     *
     * @param props Propiedades de la aplicacion.
     */
    public static final void setPropiedades(Propiedades props) {
        propiedades = props;
    }


    /**
     * Establece el log de la aplicacion.
     *
     * @param lLog Log de la aplicaci&oacute;n.
     */
    public static final void setLog(Log lLog) {
        log = lLog;
    }


    /**
     * Establece las propiedades de la aplicacion a partir del fichero de propiedades especificado.
     */
    public static final void setPropiedadesDefecto() {
		// Resolves the properties file against dirBase, so dirBase and ficheroPropiedades must
		// both be set first. If ficheroPropiedades is null, the File constructor throws
		// NullPointerException.
		propiedades = new Propiedades (
			new File (dirBase, ficheroPropiedades));
	}


    /**
     * Punto de entrada de la aplicacion.
     *
     * @param args Lista de argumentos de entrada.
     */
    public void body(String[] args) {
        // The order matters. The name must be set before inicializaAplicacion derives the
        // properties file name from it. Arguments are parsed before that so a -dir value changes
        // where the file is looked for.
        inicializaNombres();
        procesaArgumentos(args);
        inicializaAplicacion();
        // Runs after the log is created so the header also reaches the trace.
        escribeInicio();
        go();
    }


    /**
     * Escribe la cabecera de inicio de la aplicacion en consola y en la traza.
     *
     */
    public void escribeInicio() {
        String mensaje = Log.LS
            + Log.LS
            + "==========================================================" + Log.LS
            + getNombreAplicacion() + " - " + getDescripcionAplicacion() + Log.LS
            + "==========================================================" + Log.LS
            + "Iniciando..." + Log.LS;

        System.out.println (mensaje);
        // The log is still null if this is called before inicializaAplicacion.
        if (log != null) {
            log.writeTrace (mensaje);
        }
    }


    /**
     * Procesa los argumentos recibidos por linea de comandos.
     *
     * @param args Lista de argumentos a procesar.
     */
    public void procesaArgumentos(String[] args) {
        int nArgumentos = args.length;

        FastHashtable tabla = new FastHashtable();

        // Only -dir (0) and the help flags (10) are known. Anything else maps to -1 and falls into
        // default.
        tabla.put ("-dir", new Integer(0));

        tabla.put ("-?", new Integer(10));
        tabla.put ("?", new Integer(10));
        tabla.put ("-h", new Integer(10));

        // Every argument except -dir and the value after it ends the process with status 1,
        // including the help flags.
        for (int i = 0; i < nArgumentos; i++) {
            Integer indice = (Integer)tabla.get(args[i]);
            if (indice == null) {
                indice = new Integer(-1);
            }
            switch( indice.intValue() ) {
                case  0:
                    try {
                        // Consumes the next argument as the directory. When -dir is last, args[i]
                        // throws ArrayIndexOutOfBoundsException, which is caught here.
                        i++;
                        setDirBase (args[i]);
                    } catch (Exception e) {
                        System.err.println ("Error: debe especificar un nombre de directorio.");
                        System.exit (1);
                    }
                    break;
                case 10:
                    escribirUso();
                    // System.exit does not return, so execution never falls through into default.
                    System.exit(1);
                default:
                    escribirUso();
                    System.exit(1);
            }
        }
    }

    /**
     * Escribe informaci&oacute;n sobre la correcta utilizaci&oacute;n de la aplicaci&oacute;n.
     */
    public void escribirUso() {
        System.out.println (getNombreAplicacion() + " - " + getDescripcionAplicacion());
		System.out.println ("Uso:\t" + getNombreAplicacion() + " [-dir <directorio base>]");
		System.out.println ("-dir: Establece el directorio base del servidor");
    }


    /**
     * Establece el nombre y la descripci&oacute;n de la aplicaci&oacute;n.
     */
    public void inicializaNombres() {
        // Subclasses override this. The name also fixes the properties file, for example
        // "Aplicacion.properties".
        setNombreAplicacion("Aplicacion");
        setDescripcionAplicacion("Aplicacion Java de Acme");
    }


	/**
	 * Realiza las inicializaciones previas de la aplicacion:
	 *  - Establece el fichero de propiedades.
	 *  - Carga las propiedades de la aplicaci&oacute;n (propiedades por defecto del log).
	 *  - Crea e inicializa el log.
	 *
	 */
    public void inicializaAplicacion() {
    	// Establece el nombre del fichero de propiedades
    	setFicheroPropiedades (getNombreAplicacion() + ".properties");
		
		// Establece las propiedades de la aplicaci&oacute;n
		setPropiedadesDefecto();
		
		// Crea y establece el Log
		LogFactory logFactory = new LogFactory (getPropiedades());
		// LogFactory reads the properties loaded just above, so this must come after
		// setPropiedadesDefecto.
		setLog (logFactory.createLog());
    }


	/**
	 * Codigo de la aplicacion.
	 *
	 */
    public abstract void go();

}
