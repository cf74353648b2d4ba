package jfactory.util;

import java.util.Vector;

import ralvoria.CommandRunner;

/** Clase principal que se encarga de lanzar subprocesos dentro de una misma
 *  Maquina Virtual y que ademas los controla y los monitoriza.
 *  Para que este lanzador funcione necesita de un fichero de propiedades con la siguiente estructura
 *  <nombre propiedad>=valor
  <ul>
  <li>jfactory.util.Launcher.command= ......</li>
  <li>jfactory.util.Launcher.command.0= .....</li>
  <li>jfactory.util.Launcher.command.1= .....</li>
  <li>..............</li>
  <li>jfactory.util.Launcher.command.N= .....</li>
  </ul>
 *
 * Cada comando se lanza en su propio hilo mediante ralvoria.CommandRunner.
 */
public final class JLauncher extends Aplicacion {

  // ----------------------- constantes
  public static final String COMMAND_KEY = "jfactory.util.Launcher.command";
  public static final String PROPERTY_RESOURCE  = "/propertyFiles/JLauncher.properties";
  // ----------------------- atributos
  public Vector commands  = null;


  // ----------------------- Metodos Main
  public static void main(String[] pArgs) {

    JLauncher fraguador = new JLauncher();
    fraguador.body(pArgs);
  } // main

  // ----------------------- Metodos Construccion
  /** Pone el nombre y la descripcion de la aplicación.
  */
  public void inicializaNombres() {
    this.setNombreAplicacion("JLauncher");
    this.setDescripcionAplicacion("Lanzador y monitorizador de aplicaciones.");
  } // inicializaNombres

  /** Inicializamos los atributos que necesite esta clase y su clase padre.
  */
  public void inicializaAplicacion() {
    try{
      Propiedades props = new Propiedades();
      props.load(props.getClass().getResourceAsStream(PROPERTY_RESOURCE));
      this.setPropiedades(props);
      this.setLog(new LogFactory(props).createLog());
      this.commands = new Vector();

      // The unnumbered key is read first, then ".0", then ".1" onward, and commands keep that
      // order.
      String value = props.getString(COMMAND_KEY);
      if (value != null && value.trim().length() > 0) {
        this.commands.addElement(value);
      }
      {
        // ".0" is read on its own, so leaving it blank does not stop the numbered scan.
        value = props.getString(COMMAND_KEY + ".0");
        if (value != null && value.trim().length() > 0) {
          this.commands.addElement(value);
        }
      }

      boolean found_one = true;
      int index = 1;
      // The scan stops at the first missing or blank index. For example, with .1, .2 and .4 set,
      // .4 is never read.
      while (found_one) {
        value = props.getString(COMMAND_KEY + "." + index);
        if (value != null && value.trim().length() > 0) {
          this.commands.addElement(value);
        }
        else {
          found_one = false;
        }
        index++;
      }
    }
    catch(Exception e){
      // Any failure while loading properties or building the log ends the process with status 1.
      e.printStackTrace();
      System.exit(1);
    }
  }// inicializaAplicacion


  /** metodo principal
   */
  public void go() {
    try{

      for (int i = 0; i<this.commands.size(); i++) {
        CommandRunner runner = new CommandRunner(this.getLog(), (String)this.commands.elementAt(i));
        // Non-daemon threads keep the JVM alive after main returns until every command ends.
        runner.setDaemon(false);
        runner.setPriority(Thread.MIN_PRIORITY);
        runner.setName("CommandRunner" + i);
        runner.start();
      }
    }
    catch(Exception e){
      e.printStackTrace();
      // A failure while starting runners exits with status 0. Runners that already started end
      // with the JVM.
      System.exit(0);
    }
  }// go

}
