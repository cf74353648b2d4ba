package jfactory.jbean;

import java.io.InputStream;

import jfactory.ejb.PortableContext;
import jfactory.ejb.PortableContextFactory;
import jfactory.tx.Transaction;
import jfactory.util.Log;
import jfactory.util.LogFactory;
import jfactory.util.Propiedades;

/**
 * Loads the properties used by the JBeans.
 * The path of the properties file is hardcoded (propertyFiles/JBean.properties).
 * The properties file is loaded, and the log, the transaction settings and,
 * if configured, the portable context are created from it.
 */
public class PropApplication {

  private static PortableContext context =  null;
  private static Propiedades propiedades = null;
  private static Log log =  null;

  static {

    // Any failure here is only printed; the fields stay null and the getters then return null.
    try {
      propiedades = new Propiedades ();
      // The leading slash resolves from the classpath root.
      InputStream is = propiedades.getClass().getResourceAsStream ("/propertyFiles/JBean.properties");
      propiedades.load (is);
      log = new LogFactory (propiedades).createLog ();
      Transaction.setProperties (propiedades);
      Transaction.setLog (log);
    } catch (Throwable thw) {
      System.out.println ( "Excepción creando Propiedades de la aplicación : " + thw );
      System.err.println ( "Excepción creando Propiedades de la aplicación : " + thw );
      thw.printStackTrace ();
    }

    // If loading failed above, getPropiedades() is null and the NullPointerException lands in this
    // catch; the context stays null unless the property is true.
    try {
      if ( getPropiedades ().getBoolean ("jfactory.ejb.usePortableContext"))
        context = new PortableContextFactory (propiedades).createPortableContext( );
    } catch ( Throwable thw ) {
      System.out.println( "Clase PropApplication: Excepción creando PortableContext" );
      System.err.println ( "Clase PropApplication: Excepción creando PortableContext" );
      thw.printStackTrace( );
    }

  }

  public static PortableContext getContext () {
      return(context);
  } 

  public static Propiedades getPropiedades() {
      return(propiedades);
  }

  public static Log getLog () {
    return (log);
  }

}
