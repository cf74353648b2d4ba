package jfactory.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.ejb.EJBObject;
import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/** Esta clase manipula los objetos de tipo Propiedades, y es uns extensi&oacute;n de la clase java.util.Properties.
 */
public class Propiedades extends java.util.Properties
{

	/**
	 * Set by load(File) to the parent directory of the last file loaded.
	 */
	public static final String CLAVE_DIRECTORIO_TRABAJO = "jfactory.util.Propiedades.directorioTrabajo";
	/**
	 * Read from the system properties by the no-argument constructor, which every other
	 * constructor calls first.
	 */
	public static final String CLAVE_PROPIEDAD_ENTORNO = "jfactory.util.Propiedades.entorno";

	private static final char dotSeparator = '.';
	private static final char slashSeparator = '/';

	/** Indica si est&aacute; activado el uso del entorno
	 */	
	private boolean entornoActivo = false;
	
	/** Indica el valor o nombre del entorno activo.	 */
	private String entorno = "";

	/** Construye un objeto Propiedades sin estar inicializado con ninguna propiedad.
	 */
	public Propiedades()
	{
		// Leo la propiedad que indica si se debe utilizar el entorno o no.
		setEntorno(System.getProperty(Propiedades.CLAVE_PROPIEDAD_ENTORNO));
	}

	/** Construye un objeto Propiedades, cargando las propiedades del fichero especificado.
	 * @param e El nombre completo al fichero de propiedades.
	 */
	public Propiedades(String e)
	{
		this();
		load(e);
	}


	/** Construye un objeto Propiedades, cargando las propiedades del fichero especificado.
	 * @param e El objeto File que identifica al fichero de propiedades.
	 */
	public Propiedades(File e)
	{
		this();
		load(e);
	}

	/** Construye un objeto Propiedades, a partir de un objeto Hashtable.
	 * @param h El objeto Hashtable que contiene las propiedades.
	 */
	public Propiedades(Hashtable h)
	{
		this();
		// Each value is stored as its toString(). Keys are stored as they are, and later methods
		// cast them to String.
		Enumeration enume = h.keys();
		Object key = null;
		while(enume.hasMoreElements())
		{
			key = enume.nextElement();
			put(key, h.get(key).toString());
		}
	}

	/** Construye un objeto Propiedades, importando las propiedades desde un contexto de
	 * los sistema de nombrado de J2EE.
	 * @param e El contexto inicial con el que recuperar las propiedades.
	 */
	public Propiedades(InitialContext e)
	{
		this();
		try
		{
			// If the lookup returns a Properties object, it only becomes the inherited defaults
			// table. Otherwise the naming tree is copied entry by entry.
			Object o = e.lookup("java:comp/env");
			if(o instanceof Properties)
			{
				defaults= (Properties) o;
			}
			else
			{
				// Subcontext names are joined with dots: binding url inside subcontext jdbc
				// becomes key jdbc.url.
				loadBindings((Context) o, "");
			}
		}
		catch(Exception err)
		{
			// Errors are reported but not thrown, and entries loaded before the failure remain.
			System.err.println("Error cargando las propiedades: " +err.getMessage());
			err.printStackTrace();
		}
	}

	/** M&eacute;todo auxiliar usado por el constructor que recibe un objeto InitialContext.
	 * @param e El contexto inicial con el que recuperar las propiedades.
	 * @param prefijo El prefijo a incluir en la clave de las propiedades cargadas.
	 * @exception NamingException
	 */
	private void loadBindings(Context e, String prefijo) throws NamingException
	{
		Binding b = null;
		String tmp= "";
		Object o = null;
		// Recurses into each subcontext, adding its name and a dot to the prefix. Leaf values are
		// stored as their toString().
		NamingEnumeration enume = e.listBindings("");
		while(enume.hasMore())
		{
			b = (Binding) enume.next();
			tmp= b.getName();
			o= b.getObject();
			if(o instanceof Context)
			{
				loadBindings((Context) o, prefijo + tmp + ".");
			}
			else
				// Sólo se añaden los objetos serializables que no son EJBObject.
				if((o instanceof Serializable) && !(o instanceof EJBObject))
				{
					put(prefijo +tmp, o.toString());
				}
				else
				{
					System.err.println("La propiedad " +tmp +" no es serializable; no la añado a las propiedades");
				}
		}
	}

	/** Carga las propiedades desde el fichero especificado.
	 * @param archivo El nombre completo del fichero que contiene las propiedades.
	 */
	public void load(String archivo)
	{
		load(new File(archivo));
	}

	/** Carga las propiedades desde el fichero especificado.
	 * @param p El objeto File que identifica al fichero que contine las propiedades.
	 */
	public void load(File p)
	{
		FileInputStream fp = null;
		try
		{
			fp= new FileInputStream(p);
			load(fp);
			// Set after loading, so it overrides any value for this key in the file. A bare file
			// name has no parent and leaves the key unchanged.
			String dir = p.getParent();
			if (dir != null)
			{
				putString (Propiedades.CLAVE_DIRECTORIO_TRABAJO, dir);
			}
		}
		catch (IOException e)
		{
			// A missing or unreadable file is only reported, and the object keeps whatever it
			// already held.
			System.err.println("Error cargando las propiedades: " +"#" + p.toString() + "#");
			System.err.println("Error cargando las propiedades: El fichero de propiedades especificado no existe.");
		}
	}

	/**
	 * Closes the stream. Cleans every entry in the table, including ones loaded earlier, and
	 * changes the JVM-wide default time zone and locale.
	 */
	public void load(InputStream p) throws IOException
	{
		super.load(p);
		p.close();
		Enumeration enume = keys();
		String key = "";
		while(enume.hasMoreElements())
		{
			key = (String) enume.nextElement();
			// super.getProperty reads the raw entry, so each key is cleaned using its own value,
			// not an environment-specific one.
			put(key, Text.removeQuotes(super.getProperty(key).trim()));
		}
		try
		{
			// Se configuran la zona horaria y el idioma por defecto a partir de las propiedades.
			TimeZone.setDefault(TimeZone.getTimeZone(getString("jfactory.locale.timeZone", "Europe/Madrid")));
			// Defaults apply when the keys are absent: Europe/Madrid, es and ES. Any failure in
			// this block is ignored, so loading still succeeds.
			Locale.setDefault(new Locale(getString("jfactory.locale.language", "es"), getString("jfactory.locale.country", "ES")));
			// Runs after the defaults change, so it sees the new time zone and locale.
			Date.createCachedDateFormats();
		}
		catch(Throwable t)
		{
		}
	}

	/** Obtiene el valor de propiedad solicitada como una cadena de car&aacute;cteres.
	 * Se el valor no existe, devuelve null.
	 * @param key Una cadena con la clave de la propiedad.
	 * @return El valor de la propiedad.
	 */
	public String getString(String key)
	{
		String retorno= null;
		try
		{
			// A missing key gives null. A null key is handled inside get and also gives null.
			retorno= getProperty(key);
		}
		catch(Exception e)
		{
		}
		return retorno;
	}

	public String getString(String key, String def)
	{
		// def is used only when the key is absent. An empty value is returned as it is.
		String valor= getProperty(key);
		if(valor != null)
		{
			return valor;
		}
		return def;
	}

	/** Obtiene el valor de propiedad solicitada como boolean.
	 * <b>Valores aceptados para "true": </b> <i>"s&iacute;", "si", "true", "1"</i><br>
	 * Se el valor no existe o no es un valor aceptado para "true", devuelve false.
	 * @param key Una cadena con la clave de la propiedad.
	 * @return El valor de la propiedad.
	 */
	public boolean getBoolean(String key)
	{
		boolean retorno= false;
		try
		{
			String valor= getProperty(key);
			// The match ignores case. A missing key throws inside the try and leaves false.
			if (valor.equalsIgnoreCase("sí") || valor.equalsIgnoreCase("si") || valor.equalsIgnoreCase("true") || valor.equalsIgnoreCase("1"))
				retorno= true;
			else
				retorno= false;
		}
		catch(Exception e)
		{
		}
		return retorno;
	}

	public boolean getBoolean(String key, boolean def)
	{
		try
		{
			String valor= getProperty(key);
			// def applies only to a missing key. A present value that is not accepted gives false,
			// not def.
			if (valor.equalsIgnoreCase("sí") || valor.equalsIgnoreCase("si") || valor.equalsIgnoreCase("true") || valor.equalsIgnoreCase("1"))
				return true;
			else
				return false;
		}
		catch(Exception e)
		{
			return def;
		}
	}

	/** Obtiene el valor de propiedad solicitada como entero.
	 * Se el valor no existe o no se puede convertir en entero, devuelve -1.
	 * @param key Una cadena con la clave de la propiedad.
	 * @return El valor de la propiedad.
	 */
	public int getInt(String key)
	{
		int retorno= -1;
		try
		{
			String valor= getProperty(key);
			// A missing or non-integer value also gives -1, so it cannot be told apart from a
			// stored -1.
			retorno= (new Integer(valor)).intValue();
		}
		catch(Exception e)
		{
		}
		return retorno;
	}

	public int getInt(String key, int def)
	{
		try
		{
			String valor= getProperty(key);
			// def is returned for a missing or unparsable value, such as "12a".
			return (new Integer(valor)).intValue();
		}
		catch(Exception e)
		{
			return def;
		}
	}

	/** Obtiene el valor de propiedad solicitada como entero largo.
	 * Se el valor no existe o no se puede convertir en entero largo, devuelve -1.
	 * @param key Una cadena con la clave de la propiedad.
	 * @return El valor de la propiedad.
	 */
	public long getLong(String key)
	{
		long retorno= -1;
		try
		{
			String valor= getProperty(key);
			// A missing or non-numeric value gives -1, the same as a stored -1.
			retorno= (new Long(valor)).longValue();
		}
		catch(Exception e)
		{
		}
		return retorno;
	}

  public long getLong(String key, long def)
	{
		try
		{
			String valor= getProperty(key);
			return (new Long(valor)).longValue();
		}
		catch(Exception e)
		{
		  return def;
		}
	}

	/** No implementado: siempre devuelve null.
	 * @param key Una cadena con la clave de la propiedad.
	 * @return null.
	 */
	public Date getDate(String key)
	{
		return null;
	}

	public Date getDate(String key, Date def)
	{
		return null;
	}

	/** Obtiene el valor de propiedad solicitada como real.
	 * Se el valor no existe o no se puede convertir en real, devuelve -1.
	 * @param key Una cadena con la clave de la propiedad.
	 * @return El valor de la propiedad.
	 */
	public float getFloat(String key)
	{
		float retorno= -1;
		try
		{
			String valor= getProperty(key);
			retorno= (new Float(valor)).floatValue();
		}
		catch(Exception e)
		{
		}
		return retorno;
	}

  public float getFloat(String key, float def)
	{
		try
		{
			String valor= getProperty(key);
			return (new Float(valor)).floatValue();
		}
		catch(Exception e)
		{
		  return def;
		}
	}

	/** Obtiene el valor de propiedad solicitada como real de doble precisi&oacute;n.
	 * Se el valor no existe o no se puede convertir en real, devuelve -1.
	 * @param key Una cadena con la clave de la propiedad.
	 * @return El valor de la propiedad.
	 */
	public double getDouble(String key)
	{
		double retorno= -1;
		try
		{
			String valor= getProperty(key);
			retorno= (new Double(valor)).doubleValue();
		}
		catch(Exception e)
		{
		}
		return retorno;
	}

	public double getDouble(String key, double def)
	{
		try
		{
			String valor= getProperty(key);
			return (new Double(valor)).doubleValue();
		}
		catch(Exception e)
		{
		  return def;
		}
	}
	/** Obtiene el valor de la propiedad especificada.
	 * @param key La clave de la propiedad.
	 * @return Un objeto de tipo String.
	 */
	public String getProperty(String key)
	{
		// Reads through get, so the environment and separator rules apply. The inherited defaults
		// table is not consulted.
		Object oValor = get(key);
		if (oValor == null)
		{
			return null;
		}
		else
		{
			return oValor.toString();
		}
	}

	/** Obtiene el valor de propiedad solicitada da&aacute;ndole un valor por defecto,
	 * por si no existe dicha propiedad.
	 * @param key Una cadena con la clave de la propiedad.
	 * @return El valor de la propiedad.
	 */
	public String getProperty(String key, String defaultValue)
	{
		String retorno= getProperty(key);
		return retorno == null ? defaultValue : retorno;
	}
	
	/** Obtiene el valor de la propiedad especificada, teniendo en cuenta el entorno
	 * si est&aacute; definido.
	 * @param key Una cadena con la clave de la propiedad.
	 * @return El valor de la propiedad.
	 */
	public Object get(Object key)
	{
		Object result;
		if(entornoActivo)
		{
			// The environment name is appended with no separator. With environment PRE, key db.url
			// first looks up db.urlPRE, then db.url.
			result = getWithSeparatorSwap(String.valueOf(key) + getEntorno());
			if(result == null)
			{
				result = getWithSeparatorSwap(key);
			}
		}
		else
		{
			result = getWithSeparatorSwap(key);
		}
		return result;
	}
	
	/** M&eacute;todo auxiliar para el m&eacute;todo get que recupera la propiedad 
	 * especificada por la clave sin utilizar el entorno. S&oacute;lo intercambia el 
	 * car&aacute;cter separador de paquete '.' por '/' y viceversa.
	 * @param key Una cadena con la clave de la propiedad.
	 * @return El valor de la propiedad.
	 */
	private Object getWithSeparatorSwap(Object key)
	{
		Object retorno = null;
		try
		{
			// Tries the exact key first, then every '/' changed to '.', then every '.' changed to
			// '/'. For "a/b.c" the lookups are "a/b.c", "a.b.c" and "a/b/c". A null key makes
			// Hashtable throw; that is caught and gives null.
			retorno = super.get(key);
			if(retorno == null && key instanceof String)
			{
				String keyStr = (String)key;
				retorno = super.get(keyStr.replace(slashSeparator , dotSeparator));
				if(retorno == null)
				{
					retorno = super.get(keyStr.replace(dotSeparator, slashSeparator));
				}
			}
		}
		catch(Exception e)
		{
		}
		return retorno;
	}

	
	/**
	 * Añade una propiedad de tipo String.
	 * @param key Una cadena con la clave de la propiedad.
	 * @param value Una cadena con el valor de la propiedad.
	 * @return El valor anterior de la propiedad.
	 */
	public String putString(String key, String value)
	{
		String retorno= null;
		try
		{
		  // The value is stored even if the previous one is not a String. In that case the cast
		  // fails and null is returned.
		  retorno= (String) put(key, value);
		}
		catch(Exception e)
		{
		}
		return retorno;
	}

	/**
	 * Añade una propiedad de tipo boolean ("true" o "false").
	 * @param key Una cadena con la clave de la propiedad.
	 * @param value Una cadena con el valor de la propiedad.
	 * @return El valor (boolean) anterior de la propiedad.
	 */
	public boolean putBoolean(String key, boolean value)
	{
		boolean retorno= false;
		try
		{
		  // Only a previous value equal to "true", ignoring case, returns true. A previous "si" or
		  // "1" returns false.
		  retorno= (Boolean.valueOf((String) put(key, (value ? "true" : "false"))) ).booleanValue();
		}
		catch(Exception e)
		{
		}
		return retorno;
	}

	/**
	 * A&ntilde;ade una nueva propiedad de tipo entero.
	 * @param key Una cadena con la clave de la propiedad.
	 * @param value Un n&uacute;mero entero con el valor de la propiedad.
	 * @return El valor (entero) anterior de la propiedad.
	 */
	public int putInt(String key, int value)
	{
		int retorno= -1;
		try
		{
			String valor= (String)put(key, (new Integer(value)).toString());
		  // A missing or non-integer previous value returns -1. The new value is stored either
		  // way.
		  retorno= (new Integer(valor)).intValue();
		}
		catch(Exception e)
		{
		}
		return retorno;
	}

	/**
	 * No implementado: siempre devuelve null.
	 * @param key Una cadena con la clave de la propiedad.
	 * @param value Un objeto de tipo date con el valor de la propiedad.
	 * @return null.
	 */
	public Date putDate(String key, Date value)
	{
		return null;
	}

	/**
	 * A&ntilde;ade una nueva propiedad de tipo real.
	 * @param key Una cadena con la clave de la propiedad.
	 * @param value Un n&uacute;mero real con el valor de la propiedad.
	 * @return El valor (real) anterior de la propiedad.
	 */
	public float putFloat(String key, float value)
	{
		float retorno= -1;
		try
		{
			String valor= (String)put(key, (new Float(value)).toString());
		  retorno= (new Float(valor)).floatValue();
		}
		catch(Exception e)
		{
		}
		return retorno;
	}

	/**
	 * A&ntilde;ade una nueva propiedad de tipo real de doble precisi&oacute;n.
	 * @param key Una cadena con la clave de la propiedad.
	 * @param value Un n&uacute;mero real con el valor de la propiedad.
	 * @return El valor (real) anterior de la propiedad.
	 */
	public double putDouble(String key, double value)
	{
		double retorno= -1;
		try
		{
			String valor= (String)put(key, (new Double(value)).toString());
		  retorno= (new Double(valor)).doubleValue();
		}
		catch(Exception e)
		{
		}
		return retorno;
	}
	
	/**
	 * Invoca al m&eacute;todo put de la clase Properties.
	 * @param key El objeto que identifica la propiedad (normalmente un String).
	 * @param value El objeto que contiene el valor de la propiedad.
	 * @return El valor anterior.
	 */
	public Object put(Object key, Object value)
	{
		// Writes the key exactly as given; the environment suffix is applied only when reading.
		// Hashtable rejects null keys and values.
		return super.put(key, value);
	}

	/** Este m&eacute;todo contabiliza el n&uacute;mero de parametros que contiene una cadena de clave.
	 * @param level Cadena que identifica la clave a la que se le contar&aacute; el n&uacute;mero de parametros.
	 * @return El n&uacute;mero de parametros.
	 */
	private final int countLevels(String level)
	{
		int c= 0;
		int k = 0;
		while(true)
		{
			// Counts dots: "a.b.c" gives 2, while "a" or "" gives 0.
			k= level.lastIndexOf('.');
			if(k == -1)
				return c;
			level= level.substring(0, k);
			c++;
		}
	}

	/** Elimina el &uacute;ltimo parametro de la clave y devuelve el resto de la misma.
	 * @param parametro Cadena que identifica la clave.
	 * @return La clave anterior al &uacute;ltimo parametro.
	 */
	public final String eliminarParametro(String parametro)
	{
		// "a.b.c" gives "a.b". A key with no dot gives null, which ends the loop in
		// getSubProperties.
		int k= parametro.lastIndexOf('.');
		if(k == -1)
		  return null;
		return parametro.substring(0, k);
	}

	/** Obtiene todas las propiedades pertenecientes al primer nivel, sin aplicarles ning&uacute;n filtro.
	 * @param p Objeto Properties temporal, donde se devuelven las propiedades indicadas.
	 */
	public final void getProperties(Properties p)
	{
		try
		{
			Object key = null;
			Enumeration enume = keys();
			while(enume.hasMoreElements())
			{
				key= enume.nextElement();
				// Keeps non-empty keys that contain no dot. A non-String key stops the loop, and
				// entries copied before it stay in p.
				if (countLevels((String) key)==0 && ((String) key).length()>0)
				{
					p.put(key, get(key));
				}
			}
		}
		catch(Exception e)
		{
		  System.err.println("\n" + e +"\n" +e.getMessage());
		  e.printStackTrace();
		}
	}


	/** Obtiene las propiedades pertenecientes a un subnivel, es decir, aquellas que no poseen ninguna subclave.
	 * @param ruta Clave de la ruta donde se deben buscar las propiedades.
	 * @param p Objeto Properties temporal, donde se devuelven las propiedades indicadas.
	 */
	public final void getProperties(String ruta, Properties p)
	{
		try
		{
			Object key = null;
			String valor = null;
			Enumeration enume = keys();
			while(enume.hasMoreElements())
			{
				key= enume.nextElement();
				valor= (String) key;
				// Direct children only. For ruta "a.b", "a.b.c" matches, "a.b.c.d" has one level
				// too many, and "a.bx.c" fails the dot-position test.
				if (valor.startsWith(ruta) 
					&& countLevels(ruta) + 1 == countLevels(valor)
					&& ruta.length() == valor.lastIndexOf('.'))
				{
					p.put(key, this.get(key));
				}
			}
		}
		catch(Exception e)
		{
		  System.err.println("\n" + e +"\n" +e.getMessage());
		  e.printStackTrace();
		}
	}
	
	public final void getPropertiesInferiores(String ruta, Properties p)
	{
		try
		{
			Object key = null;
			Enumeration enume = keys();
			while(enume.hasMoreElements())
			{
				key= enume.nextElement();
				String keyStr = (String) key;
				int rutalen = ruta.length();
				// Matches all descendants at any depth, but not ruta itself. For "a.b", "a.b.c"
				// and "a.b.c.d" match, and "a.bx" does not.
				if (keyStr.length() > rutalen  
					&& keyStr.startsWith(ruta) 
					&& '.' == keyStr.charAt(rutalen))
				{
					p.put(key, get(key));
				}
			}
		}
		catch(Exception e)
		{
		  System.err.println("\n" + e +"\n" +e.getMessage());
		  e.printStackTrace();
		}
	}
	
	public final Properties getPropertiesInferiores(String ruta)
	{
		Propiedades p = new Propiedades();
		getPropertiesInferiores(ruta, p);
		return p;
	}

	/** Invocando a este m&eacute;todo se obtiene una nueva version de las propiedades filtradas
	 * por la clave. S&oacute;lo devuelve aquellas propiedades que pertenecen a la clave pero en
	 * un nivel inferior, es decir, aquellas que no poseen ninguna subclave.
	 * @param clave Clave por la cual se filtrar&aacute;n las propiedades.
	 * @return Un objeto Properties con las cluaves filtradas.
	 */
	public Properties getSubProperties(String clave)
	{
		try
		{
			String ruta = clave;
			Properties p = new Propiedades();
			// Keys keep their full names. For clave "a.b" the result holds every key under a.b,
			// the direct children of a.b and of a (a.b itself included), and all top-level keys.
			// Values come through get, so environment values appear under the base key.
			getPropertiesInferiores(ruta, p);
			do
			{
				getProperties(ruta, p);
			} while((ruta= eliminarParametro(ruta)) != null);
			getProperties(p);
			return p;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Elimina de las propiedades todas aquelllas que son subpropiedades de la clave dada.
	 * @param clave Clave por la cual se filtrar&aacute;n las propiedades.
	 */
	public void removeSubProperties(String clave)
	{
		// Removes descendants only; the key clave itself stays.
		Properties p = getPropertiesInferiores(clave);
		for(Enumeration e = p.keys(); e.hasMoreElements();)
		{
			Object key = e.nextElement();
			remove(key);
		}
	}
	
	/** Invocando a este m&eacute;todo se obtiene una nueva version de las propiedades filtradas
	 * por la clave. S&oacute;lo devuelve aquellas propiedades que pertenecen a la clave pero en
	 * un nivel inferior, es decir, aquellas que no poseen ninguna subclave.
	 * A&ntilde;ade las propiedades que se pasan como par&aacute;metro.
	 * @param clave Clave por la cual se filtrar&aacute;n las propiedades.
	 * @param p Conjunto de propiedades que se deben a&ntilde;adir a las propiedades resultantes.
	 * 			Si alguna propiedad tiene el mismo nombre que una propiedad de las filtradas por la clave, se sobreescribe.
	 * @return Un objeto Properties con las propiedades filtradas.
	 */
	public Properties getSubProperties(String clave, Properties p)
	{
		// Se obtienen las subpropiedades.
		Properties propsfiltradas = getSubProperties(clave);
		// Se introducen en el resultado.
		Properties result = new Propiedades();
		for(Enumeration e = propsfiltradas.keys(); e.hasMoreElements();)
		{
			String key = (String) e.nextElement();
			result.put(key, propsfiltradas.get(key));
		}
		// Se va añadiendo las propiedades que se pasan como parámetro.
		for(Enumeration e = p.keys(); e.hasMoreElements();)
		{
			String key = (String) e.nextElement();
			result.put(key, p.get(key));
		}
		return result;
	}


	/** M&eacute;todo auxiliar de lectura de estado (objetos serializables).
	 * @param e EL stream de entrada.
	 */
	private void readObject(ObjectInputStream e) throws IOException, ClassNotFoundException
	{
		e.defaultReadObject();
	}

	/** M&eacute;todo auxiliar de escritura de estado (objetos serializables),
	 * en la que se excluye el componente Log de las propiedades. Hashtable escribe
	 * las propiedades antes que cualquier writeObject de esta clase, por lo que se
	 * serializa una copia sin el Log.
	 * @return Las propiedades que se serializan.
	 */
	private Object writeReplace()
	{
		if(!containsKey("jfactory.util.Log.objetoLog"))
		  return this;
		// Elimino el Log de una copia de las propiedades antes de serializar
		Propiedades copia= (Propiedades) clone();
		// Hashtable.clone copies the table but not the values, so this object keeps its own entry.
		copia.remove("jfactory.util.Log.objetoLog");
		return copia;
	}

	public String toString()
	{
		return toStringBuffer(0).toString();
	}

	public StringBuffer toStringBuffer()
	{
		return toStringBuffer(0);
	}
	
	public StringBuffer toStringBuffer(int nivel)
	{
		StringBuffer ls = new StringBuffer(8);
		// nivel must be between 0 and 16, the length of tabs; any other value throws.
		ls.append(Log.LS).append(tabs, 0, nivel);
		
		int ultimo = size() - 1;
		StringBuffer sb = new StringBuffer(256);
		Iterator it = entrySet().iterator();
		sb.append(ls)
			.append(getClass().getName()).append("@").append(Integer.toHexString(hashCode())).append(" {").append(ls);
		for(int i = 0; i <= ultimo; i++)
		{
			Map.Entry e = (Map.Entry)it.next();
			Object key = e.getKey();
			Object val = e.getValue();
			sb.append("\t").append(Text.changeSize(key.toString(), 80, '_')).append(" '").append(val).append("'").append(ls);
		}
		sb.append("}");
		return sb;
	}


	/** M&eacute;todo redefinido para eliminar los caracteres extra&ntilde;os en el almacenamiento de propiedades en
	 * un fichero. 
	 * Es sincronizado para sobreescribir el del padre.
	 * 
	 * @param out El stream donde se escriben los datos.
	 * @param header La cadena de cabecera del fichero de propiedades.
	 * @exception IOException Se lanza al producirse un error de E/S.
	 */
	public synchronized void store(OutputStream out, String header) throws IOException
	{
		BufferedWriter awriter;
		awriter = new BufferedWriter(new OutputStreamWriter(out, "8859_1"));
		if(header != null)
			writeLine(awriter, "#" + header);
		writeLine(awriter, "#" + new Date().toString());
		for(Enumeration e = keys(); e.hasMoreElements();)
		{
			String key = (String)e.nextElement();
			// Writes the value seen through get, so with an environment active each base key is
			// saved with its environment value.
			String val = get(key).toString();
			key = escapeString(key, true);
			val = escapeString(val, false);
			writeLine(awriter, key + "=" + val);
		}

		// Flushes but does not close; the caller owns out.
		awriter.flush();
	}
	
	/** Establece el entorno a utilizar.
	 * @param entornoActivar Entorno a utilizar.
	 */
	public void setEntorno(String entornoActivar)
	{
		// null or "" turns the environment off and resets it to "".
		if(entornoActivar != null && !entornoActivar.equals(""))
		{
			entornoActivo = true;
			entorno = entornoActivar;
		}
		else
		{
			entornoActivo = false;
			entorno = "";
		}
	}

	/** Obtiene la cadena que identifica el entorno.
	 * @return Una cadena que contiene el entorno.
	 */
	public String getEntorno()
	{
		return entorno;
	}

	// private static final members

	// Usado en toStringBuffer()
	private static final char[] tabs = { '\t', '\t', '\t', '\t', '\t', '\t', '\t', '\t', '\t', '\t', '\t', '\t', '\t', '\t', '\t', '\t' };


	// Usados en store()
	private static void writeLine(BufferedWriter bufferedwriter, String s) throws IOException
	{
		bufferedwriter.write(s);
		bufferedwriter.newLine();
	}

	/**
	 * Only '=', ':', '#' and '!' reach the check that uses this; space and the control characters
	 * have their own cases.
	 */
	private static final String specialSaveChars = "=: \t\r\n\f#!";

	private String escapeString(String s, boolean useAllSpaces)
	{
		int len = s.length();
		StringBuffer sb = new StringBuffer(len * 2);
		for(int x = 0; x < len; x++)
		{
			char c = s.charAt(x);
			switch(c)
			{
				case ' ':
					// Keys escape every space. Values escape only a leading one, because load
					// strips leading whitespace from values: " ab" is written as "\ ab".
					if(x == 0 || useAllSpaces)
					{
						sb.append('\\');
					}
					sb.append(' ');
					break;

				case '\t':
					sb.append('\\');
					sb.append('t');
					break;

				case '\\':
					sb.append('\\');
					sb.append('\\');
					break;

				case '\r':
					sb.append('\\');
					sb.append('r');
					break;

				case '\n':
					sb.append('\\');
					sb.append('n');
					break;

				case '\f':
					sb.append('\\');
					sb.append('f');
					break;

				default:
					if(c < ' ' || c > '~')
					{
						sb.append('\\');
						sb.append('u');
						sb.append(toHexDigit(c >> 12 & 0xf));
						sb.append(toHexDigit(c >> 8 & 0xf));
						sb.append(toHexDigit(c >> 4 & 0xf));
						sb.append(toHexDigit(c & 0xf));
						break;
					}
					if(specialSaveChars.indexOf(c) != -1)
					{
						sb.append('\\');
					}
					sb.append(c);
					break;
			}
		}

		return sb.toString();
	}
	
	private static char toHexDigit(int i)
	{
		// The mask keeps the index within 0..15.
		return HEX_DIGITS[i & 0xf];
	}
	private static final char[] HEX_DIGITS =
	{
		'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	};

}
