package jfactory.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import jfactory.util.fast.FastHashtable;

/** Esta clase es un pequeño cambio de java.sql.Date que añade un método
 *  toString con patrones y un conjunto de funciones estáticas que hacen
 *  lo mismo.  (Esta clase es solo un pequeño cambio que añade métodos
 *  toString y parse con patrones</p>
 *
 */
public final class Date extends java.sql.Date {

    //-------------------  Constantes y estáticas

    private static final transient String[] formatPatterns = {
            "dd/MM/yy", "dd-MM-yy",   "dd.MM.yy",   "dd MM yy",
            "dd/MM/yyyy", "dd-MM-yyyy", "dd.MM.yyyy", "dd MM yyyy",
            "ddMMyy", "ddMMyyyy", "yyyy-MM-dd", "yyyyMMdd"
        };

    private static transient FastHashtable formatCache = null;
    private static transient SimpleDateFormat[] cachedFormats = null;


    //-------------------  Constructores
    public Date(long d) {
        super(d);
    }

    public Date(java.util.Date date) {
        this(date.getTime());
    }

    public Date() {
        this(System.currentTimeMillis());
    }

    //-------------------  static Methods

    /** No sincroniza el cache, el sincronizado es opcional.  */
    public static final void createCachedDateFormats() {
        // Replaces both the map and the array, so any pattern that cachedFormat added on demand is
        // dropped, and parseAny afterwards sees only the fixed list.
        formatCache = new FastHashtable(20);
        cachedFormats = new SimpleDateFormat[formatPatterns.length];
        for (int i = 0; i<formatPatterns.length; i++) {
            cachedFormats[i] = new SimpleDateFormat(formatPatterns[i]);
            // Non-lenient parsing rejects out-of-range fields such as day 32 instead of rolling
            // them into the next month.
            cachedFormats[i].setLenient(false);
            formatCache.put(formatPatterns[i], cachedFormats[i]);
        }
    } //createCachedDateFormats

    /**
     * The lock covers only the lookup and insertion. The returned SimpleDateFormat is shared, so
     * callers lock it themselves while using it.
     */
    private static synchronized SimpleDateFormat cachedFormat(String pattern) {
        SimpleDateFormat fmt =
            (SimpleDateFormat) formatCache.get(pattern);
        if ( fmt == null ) {
            fmt = new SimpleDateFormat(pattern);
            fmt.setLenient(false);
            formatCache.put(pattern, fmt);
        }
        return fmt;
    } // cachedFormat

    // Static initializer
    static {
        // Runs before any static method can be called, so formatCache and cachedFormats are set
        // when cachedFormat or parseAny first run.
        createCachedDateFormats();
    }


    /** Acepta 'm' minusculas o mayusculas como sinonimo de meses indistintamente.
     */
    public String toString(String pattern) {
        return toString(this, pattern);
    }

    public static String toString(java.util.Date fecha, String pattern) {
        if (pattern == null) {
            return null;
        }
        // Every lowercase 'm' becomes month 'M', so minutes cannot be written, and "dd/mm/yy"
        // shares a cache entry with "dd/MM/yy". Unlike parse, the pattern is not trimmed here.
        SimpleDateFormat fmt = cachedFormat(pattern.replace('m', 'M'));
        // SimpleDateFormat keeps mutable state while working, so the shared instance is locked for
        // each use.
        synchronized (fmt) {
            return fmt.format(fecha);
        }
    } // toString


    /** Acepta 'm' minusculas o mayusculas como sinonimo de meses indistintamente.
     */
    public static Date parse(String d, String pattern) throws ParseException {
        // A null pattern yields null instead of an exception. A null d still fails inside parse.
        if (pattern == null) {
            return null;
        }
        SimpleDateFormat fmt = cachedFormat( pattern.trim().replace('m', 'M') );
        synchronized (fmt) {
            return new Date(fmt.parse(d).getTime());
        }
    } // parse

    /** Acepta 'm' minusculas o mayusculas como sinonimo de meses indistintamente.
     */
    public static Date parseStringToDate(String d, String pattern) throws ParseException {
        if (pattern == null) {
            return null;
        }
        SimpleDateFormat fmt = cachedFormat( pattern.trim().replace('m', 'M') );
        synchronized (fmt) {
            return new Date(fmt.parse(d).getTime());
        }
    } // parseStringToDate


    /** Este método se entretiene buscando entre los formatos cacheados el
     * primero que es capaz de convertir el string como fecha.
     * @param string fecha en string
     * @throws ParseException en caso de que ninguno pueda manejar el string
     * @return el primer java.sql.Date generado a partir de cualquiera de los
     * formatos en caso de exito
     */
    public static Date parseAny(String string) throws ParseException {
        string = string.trim();
        java.util.Date res = null;

        // Patterns are tried in array order and the first that parses wins, so reordering
        // formatPatterns changes the results.
        for (int i = 0; i<cachedFormats.length; i++) {
            try {
                synchronized (cachedFormats[i]) {
                    res = cachedFormats[i].parse(string);
                }
                return new Date(res.getTime() );
            }
            catch (ParseException pe) {
                //ignored
            }
        }

        // The error offset is always 0, not the position where parsing failed.
        throw new ParseException("Unparseable date: \"" + string + "\"", 0);
    }

}
