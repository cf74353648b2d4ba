package jfactory.util;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/** Clase auxiliar para encapsular y gestionar el control de tiempos
 *  El objetivo es crear una clase que sea capaz de tomar tiempos a lo largo
 *  de un codigo para luego sacarlos por trazas para poder analizar las
 *  duraciones de los datos realizados. Tambien se puede llamar a los metodos
 *  start (lo inicializa) y stop (que muestra la duracion)
 *
 * <b>metodos import</b>
 * <ul>
 * <li> <b>.set</b>() : te fija un tiempo de referencia </li>
 * <li> .<b>showTimes</b>() : saca por la traza los tiempos tomados </li>
 * <li> <li> <b>.stop</b>() : es para controlar duraciones y method.<b>start</b>(). Para que la traza salga a nivel 30. </li>
 * </ul>
 */

public class JCrono implements Serializable {


  //---------------- atributos constantes para la traza
  private static final String padding             = "                                             ";
  private static final String alineacionCadenas   = "********************************";
  private static final String lineaCierre         = "===========================================================================================";
  private static final String cabeceraIntermedia  = "+-----------+--------------------------------+-----------+------+-------------------------+";


  private ArrayList times  = new ArrayList(); // cuando paso por aqui
  private ArrayList texts   = new ArrayList(); // por donde me pilla
  private Log log;
  private String name      = "";
  /**
   * Set at construction, so stop() without start() measures from creation.
   */
  private long startTime   = System.currentTimeMillis(); // inicio de esta vuelta

  /**
   * An index past the end gives 0 instead of throwing. A negative index still throws.
   */
  public  long getTime(int i) { if (i < this.times.size()) { return ( ( ( Long )this.times.get(i)).longValue());} else { return (0); }       }
  public  String getTxt(int i)  { if (i < this.texts.size())  { return ( ( String)this.texts.get(i)); } else { return (null); } }

  public JCrono(Log pLog) {
    this.log = pLog;
    // Entry 0 is the creation mark. showTimesToString uses it as the origin and reports crono-1
    // user times.
    this.set("Creacion Crono");
  }

  public JCrono(Log pLog, String pName) {
    this.log = pLog;
    this.set("Creacion Crono " + pName);
    this.name = pName;
  }


  /** Se pueden poner tiempos referenciados a nada.*/
  public void set() { this.set(""); } // set

  /** Tiempo referenciado a algo.*/
  public void set(String pText) {
    this.texts.add( pText);
    this.times.add( new Long(System.currentTimeMillis()));
  } // set

  /** Mostrar fechas a Log.DEBUG.*/
  public void showTimes() { this.showTimes(Log.DEBUG); } // showTimes

  /** Mostrar fechas a un nivel.
   * @param pNivel establece el nivel a partir del cual dejar entrar la traza*/
  public void showTimes(int pNivel) {
    // Higher numbers mean more detail. DEBUG (30) is written only when the log level is at least
    // 30.
    if (this.log.getLevel() >= pNivel) {
      this.log.writeTrace(pNivel, this, "showTimes", this.showTimesToString());
    }
  } // showTimes


  /** Generar un String con la traza.*/
  public String showTimesToString() {
    String milis   = null;
    int    numero  = 0;
    long   aux     = 0;
    // "hh" is a 12-hour clock, so the "aa" marker is needed to tell AM from PM.
    SimpleDateFormat sdfDateFormat = new SimpleDateFormat( "hh:mm:ss  dd/MM/yyyy aa" );

    int crono     = this.times.size();
    // Measured from the creation mark, while "Primer tiempo" below prints entry 1.
    long delta    = (this.getTime(crono-1) - this.getTime( 0));

    StringBuffer salida = new StringBuffer(1000);

    salida.append( Log.LS );
    salida.append ("===========================================================================================" + Log.LS);

    if (!"".equals(this.name)) {
      salida.append("==    Nombre del Crono: __________________ " + this.name + Log.LS);
    }

    // Only the creation mark exists.
    if (crono == 1) {
      salida.append("==   el crono no contiene tiempos " +  Log.LS);
    }
    else {
      salida.append("==    Primer tiempo en el Crono: _________ " + sdfDateFormat.format(new java.util.Date(((Long)this.times.get(1)).longValue()))  + Log.LS);
      salida.append("==    Ultimo tiempo en el Crono: _________ " + sdfDateFormat.format(new java.util.Date(((Long)this.times.get(crono - 1)).longValue()))  + Log.LS);
      salida.append("==    Numero de tiempos en este crono: ___ " + (crono-1) + Log.LS);
      salida.append("==    Tiempo total del Crono: ____________ " + delta + " mS." + Log.LS);

      salida.append(cabeceraIntermedia + Log.LS);
      salida.append("|  T. crono |            Texto               | intervalo |   %  |            |            |" + Log.LS);
      salida.append(cabeceraIntermedia + Log.LS);

      // Two paddings give 90 characters, so cutting to 50 cannot run past the end. A null text
      // prints as "null".
      salida.append("|         0 | " + (String.valueOf(this.getTxt(0)) + padding + padding).substring(0,50) + "|" + Log.LS);

      long partial = this.getTime(0);
      // Guards the percentage division below against a zero total.
      if (delta != 0) {


        for (int i = 1; i < crono; i++) {
          long jcrono        = this.getTime(i);
          aux                = jcrono - this.getTime(0);
          milis              = (padding+String.valueOf(aux));
          // Left-pads with 45 spaces and keeps the last 9 characters to right-align. For example,
          // 1234 becomes "     1234".
          salida.append("| " + milis.substring(milis.length() - 9, milis.length()));

          salida.append(" | " + (String.valueOf(this.getTxt(i)) + padding).substring(0,30));

          aux                = jcrono - partial;
          milis              = (padding+String.valueOf(aux));
          salida.append(" | " + milis.substring(milis.length() - 9, milis.length()));
          partial            = jcrono;

          // Integer share of the total. For example, aux=250 and delta=1000 give 25, and 333 of
          // 1000 gives 33.
          numero             = (int)((aux*100)/(delta));
          milis              = (padding+String.valueOf((numero)));
          salida.append(" | " + milis.substring(milis.length() - 3, milis.length()) + "%");

          // One asterisk per 4 percent, so 25% draws 6 and 100% draws 25 of the 32 available.
          milis              = alineacionCadenas.substring(0, numero/4);
          salida.append(" |" + milis);
          salida.append(Log.LS);
        } // for

      } // if
      else {
        salida.append ("|   todos los tiempos coinciden en el mismo milisegundo" + Log.LS);
      } // else
    } // else

    salida.append (lineaCierre);
    return (salida.toString());
  } // showTimesToString

  //---------------------- Para Calculo de ejecucion en un metodo
  public void start() {
    this.startTime = System.currentTimeMillis();
  } // start

  public void stop() {
    this.stop(Log.DEBUG, "Tiempo invertido");
  }

  public void stop(int pNivelTraza, String pCadena) {
    long total     = System.currentTimeMillis() - this.startTime;
    this.log.writeTrace(pNivelTraza, this, "stop", String.valueOf(pCadena) + ": " + total + " mS.");
  } //stop

}
