package jfactory.util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <P>
 * Interpreta una cadena como un registro de campos, delimitados por un separador o
 * de longitud fija.
 * </P>
 */

public class Tokenizer {
  /**************************************************************************/
  /* ATRIBUTOS */
  /** Posición del fin del campo del registro anterior                      */
  public int posFinCampoAnterior;
  /** Posición del fin del campo del registro siguiente                     */
  public int posFinCampoSiguiente;
  /** Cadena que se ha de interpretar como un registro                      */
  public String fuente;
  /** Cadena que se utiliza como separador de los elementos del registro    */
  public String separador;
  /** Objeto en el que se traza los errores producidos                      */
  public Log log;

  /**************************************************************************/
  /* CONSTRUCTORES */
  /**
   * Crea un objeto "Tokenizer".
   * 
   * @param string
   *          Información a interpretar como una cadena de campos.
   * @param separador
   *          Carácter que define el comienzo y fin de un campo.
   * 
   */
  public Tokenizer(String string, String separador) {
    super();
    fuente = string;
    this.separador = separador;
    posFinCampoAnterior = 0;
    // Starting at -1 makes the current position 0, so the first field begins at the first
    // character of fuente.
    posFinCampoSiguiente = -1;
    // With no log, every reading error is rethrown to the caller instead of being traced.
    log = null;
  } // Tokenizer(String, separador)

  /**
   * Crea un objeto "Tokenizer".
   * 
   * @param string
   *          Información a interpretar como una cadena de campos.
   * @param separador
   *          Carácter que define el comienzo y fin de un campo.
   * @param log
   *          Log en el que se traza los errores.
   * 
   */
  public Tokenizer(String string, String separador, Log log) {
    super();
    fuente = string;
    this.separador = separador;
    posFinCampoAnterior = 0;
    posFinCampoSiguiente = -1;
    this.log = log;
  } // Tokenizer(String, separador, Log)

  /**
   * Crea un objeto "Tokenizer".
   * 
   * @param string
   *          Información a interpretar como una cadena de campos.
   * @param separador
   *          Carácter que define el comienzo y fin de un campo.
   * @param offset
   *          Posición dentro de la cadena a partir de la cual comienza la información a
   *          interpretar.
   * 
   */
  public Tokenizer(String string, String separador, int offset) {
    super();
    // Later positions count from this cut string, not from the original one; an offset beyond the
    // length throws StringIndexOutOfBoundsException here.
    fuente = string.substring(offset);
    this.separador = separador;
    posFinCampoAnterior = 0;
    posFinCampoSiguiente = -1;
    log = null;
  } // Tokenizer(String, separador, offset)

  /**
   * Crea un objeto "Tokenizer".
   * 
   * @param string
   *          Información a interpretar como una cadena de campos.
   * @param separador
   *          Carácter que define el comienzo y fin de un campo.
   * @param offset
   *          Posición dentro de la cadena a partir de la cual comienza la información a
   *          interpretar.
   * @param log
   *          Log en el que se traza los errores.
   * 
   */
  public Tokenizer(String string, String separador, int offset, Log log) {
    super();
    // Later positions count from the cut string, not from the original one.
    fuente = string.substring(offset);
    this.separador = separador;
    posFinCampoAnterior = 0;
    posFinCampoSiguiente = -1;
    this.log = log;
  } // Tokenizer(String, separador, int, Log)

  /**************************************************************************/
  /* MÉTODOS PÚBLICOS */

  /** 
   * Cambia el Log donde se realiza la traza 
   * 
   * @param log 
   */
  public void setLog(Log log) {
    // Setting null makes every reader throw its errors instead of tracing them.
    this.log = log;
  } // setLog(Log)

  /**
   * @return Verdadero si hay más campos para leer.
   * */
  public boolean hasMoreTokens() {
    // True while the current position is before the end. For "a;b" the end moves -1, 1, 3, so the
    // third call sees 3 - 3 = 0 and stops. A trailing separator yields no empty last field.
    return fuente.length() - posFinCampoSiguiente > 1;
  } // hasMoreTokens()

  /**
   * <P>
   * Devuelve el siguiente campo del registro.
   * </P>
   * 
   * @return El siguiente campo del registro.
   * @exception Exception
   *              Se produce una excepción cuando no hay Log asignado y se ha producido
   *              un error en la captura del dato; en otro caso, el error se traza en el
   *              Log.
   * */
  public String nextToken() throws Exception {
    String nuevaPorcion;
    // The previous end sits on a separator, so the field starts one character after it. With a
    // separator longer than one character, the remaining characters open this field.
    posFinCampoAnterior = posFinCampoSiguiente + 1;
    try {
      posFinCampoSiguiente = pos(posFinCampoAnterior);
    } catch (Exception ex) {
      // With no further separator, the field runs to the end of the record.
      posFinCampoSiguiente = fuente.length();
    }
    try {
      nuevaPorcion =
        mid(posFinCampoAnterior, posFinCampoSiguiente - posFinCampoAnterior);
    } catch (Exception ex) {
      // After the last field the start is length + 1, so mid fails and this branch runs. With a
      // log the caller gets an empty string; otherwise it gets the exception.
      if (log != null) {
        log.writeTrace(Log.ERROR, this, "nextToken", "[" +
          posFinCampoAnterior + ", " + posFinCampoSiguiente + "]" + "" +
          ". Error: " + ex.getMessage());
        nuevaPorcion = "";
      } else
        throw (ex);
    }
    return nuevaPorcion;
  } // nextToken()

  /**
   * <P>
   * Devuelve el siguiente campo del registro como entero.
   * </P>
   * 
   * @return El siguiente campo del registro.
   * @exception Exception
   *              Se produce una excepción cuando no hay Log asignado y se ha producido
   *              un error en la captura del dato; en otro caso, el error se traza en el
   *              Log.
   * */
  public int nextTokenInt() throws Exception {
    String nuevaPorcion;
    int numero;
    // The cursor moves past this field before parsing, so a field that fails to parse is still
    // consumed.
    posFinCampoAnterior = posFinCampoSiguiente + 1;
    try {
      posFinCampoSiguiente = pos(posFinCampoAnterior);
    } catch (Exception ex) {
      posFinCampoSiguiente = fuente.length();
    }
    try {
      nuevaPorcion =
        mid(posFinCampoAnterior, posFinCampoSiguiente - posFinCampoAnterior);
    } catch (Exception ex) {
      if (log != null) {
        log.writeTrace(Log.ERROR, this, "nextTokenInt", "[" +
          posFinCampoAnterior + ", " + posFinCampoSiguiente + "]" + "" +
          ". Error: " + ex.getMessage());
        // 0 is also a valid value, so only the trace tells a failure apart.
        return 0;
      } else
        throw (ex);
    }
    try {
      // Integer.parseInt accepts no surrounding spaces and no decimal point, so padded fields fail
      // here.
      numero = Integer.parseInt(nuevaPorcion);
    } catch (Exception ex) {
      if (log != null) {
        log.writeTrace(Log.ERROR, this, "nextTokenInt", "[" +
          posFinCampoAnterior + ", " + posFinCampoSiguiente + "]" + "=" +
          nuevaPorcion + ". Error: " + ex.getMessage());
        return 0;
      } else
        throw (ex);
    }
    return numero;
  } // nextTokenInt()

  /**
   * <P>
   * Devuelve el siguiente campo del registro como real.
   * </P>
   * 
   * @return El siguiente campo del registro.
   * @exception Exception
   *              Se produce una excepción cuando no hay Log asignado y se ha producido
   *              un error en la captura del dato; en otro caso, el error se traza en el
   *              Log.
   * */
  public double nextTokenDouble() throws Exception {
    String nuevaPorcion;
    double numero;
    // As in nextTokenInt, a field that fails to parse is still consumed.
    posFinCampoAnterior = posFinCampoSiguiente + 1;
    try {
      posFinCampoSiguiente = pos(posFinCampoAnterior);
    } catch (Exception ex) {
      posFinCampoSiguiente = fuente.length();
    }
    try {
      nuevaPorcion =
        mid(posFinCampoAnterior, posFinCampoSiguiente - posFinCampoAnterior);
    } catch (Exception ex) {
      if (log != null) {
        log.writeTrace(Log.ERROR, this, "nextTokenDouble", "[" +
          posFinCampoAnterior + ", " + posFinCampoSiguiente + "]" + "" +
          ". Error: " + ex.getMessage());
        return 0;
      } else
        throw (ex);
    }
    try {
      // Double.parseDouble ignores leading and trailing whitespace, unlike Integer.parseInt.
      numero = Double.parseDouble(nuevaPorcion);
    } catch (Exception ex) {
      if (log != null) {
        log.writeTrace(Log.ERROR, this, "nextTokenDouble", "[" +
          posFinCampoAnterior + ", " + posFinCampoSiguiente + "]" + "=" +
          nuevaPorcion + ". Error: " + ex.getMessage());
        return 0;
      } else
        throw (ex);
    }
    return numero;
  } // nextTokenDouble()

  /**
   * <P>
   * Devuelve el siguiente campo fijo del registro.
   * </P>
   * Este método ignora el separador existente entre los campos, pudiendo interpretar
   * cadenas especiales además las dedicadas a información.
   * 
   * @param nCaracteres
   *          Número de caracteres del siguiente campo a leer.
   * @return El siguiente campo del registro.
   * @exception Exception
   *              Se produce una excepción cuando no hay Log asignado y se ha producido
   *              un error en la captura del dato; en otro caso, el error se traza en el
   *              Log.
   * */
  public String nextTokenFijo(int nCaracteres) throws Exception {
    int posIni;
    int posFin;
    String campoLeido = null;

    // Reads from the current position and ignores separators. The cursor moves only when the
    // substring succeeds, so a failed read leaves it in place.
    posIni = getPosicionActual();
    posFin = posIni + nCaracteres;
    try {
      // A negative nCaracteres or a field running past the end throws here.
      campoLeido = fuente.substring(posIni, posFin);
    } catch (IndexOutOfBoundsException ex) {
      if (log != null) {
        log.writeTrace(Log.ERROR, this, "nextTokenFijo", "[" +
          posIni + ", " + posFin + "]" + ". Error: " + ex.getMessage());
        return "";
      } else
        throw (ex);
    }
    setPosicionActual(posFin);
    return campoLeido;
  } // nextTokenFijo(int)

  /**
   * <P>
   * Devuelve el siguiente tipo fecha leído de la cadena a partir de un formato.
   * </P>
   * Este método ignora el separador existente entre los campos, pudiendo interpretar
   * cadenas especiales además las dedicadas a información.
   * 
   * @param longitudFija
   *          Número de caracteres del siguiente campo a convertir a fecha.
   * @param formato
   *          Descripción del formato del campo a leer.
   * @return El siguiente campo del registro.
   * @exception Exception
   *              Se produce una excepción cuando no hay Log asignado y se ha producido
   *              un error en la captura del dato; en otro caso, el error se traza en el
   *              Log.
   * 
   * */
  public Date nextDateFijo(int longitudFija, String formato) throws Exception {
    // The cursor advances by longitudFija even when getDate traced an error and returned the
    // current time.
    Date fecha = getDate(getPosicionActual(), longitudFija, formato);
    setPosicionActual(getPosicionActual() + longitudFija);
    return (fecha);
  } // nextDateFijo(int, String)

  /**
   * <P>
   * Devuelve el siguiente tipo Double leído de la cadena a partir de un formato.
   * </P>
   * Este método ignora el separador existente entre los campos, pudiendo interpretar
   * cadenas especiales además las dedicadas a información.
   * 
   * @param longitudFija
   *          Número de caracteres del siguiente campo a convertir a Double.
   * @param formato
   *          Descripción del formato del campo a leer.
   * @return El siguiente campo del registro.
   * @exception Exception
   *              Se produce una excepción cuando no hay Log asignado y se ha producido
   *              un error en la captura del dato; en otro caso, el error se traza en el
   *              Log.
   * 
   * */
  public double nextDoubleFijo(int longitudFija, String formato) throws Exception {
    // The cursor advances by longitudFija even when getDouble traced an error and returned 0.
    double real = getDouble(getPosicionActual(), longitudFija, formato);
    setPosicionActual(getPosicionActual() + longitudFija);
    return (real);
  } // nextDoubleFijo(int, String)

  /**
   * <P>
   * Devuelve el siguiente tipo Double leído de la cadena con un número fijo de
   * decimales sin separador decimal.
   * </P>
   * Este método ignora el separador existente entre los campos, pudiendo interpretar
   * cadenas especiales además las dedicadas a información.
   * 
   * @param longitudFija
   *          Número de caracteres del siguiente campo a convertir a Double.
   * @param decimales
   *          Número de decimales del campo a leer.
   * @return El siguiente campo del registro.
   * @exception Exception
   *              Se produce una excepción si el campo no se puede leer o convertir.
   */
  public double nextDoubleFijo(int longitudFija, int decimales) throws Exception {

    // Example: longitud 7, decimales 2, "0012345" becomes "00123.45", which gives 123.45.
    String numero = nextTokenFijo(longitudFija);
    // If decimales exceeds longitudFija, the index is negative and this throws. It also throws
    // when a log is set and nextTokenFijo returned "". Neither case is traced.
    String miles = numero.substring(0, longitudFija - decimales);
    String completo = miles;
    String ddecimales = numero.substring(longitudFija - decimales, longitudFija);
    completo += (".");
    completo += (ddecimales);
    double real = Double.parseDouble(completo);
    return (real);
  } // nextDoubleFijo(int, int)

  /**
   * <P>
   * Devuelve el siguiente tipo Integer leído de la cadena a partir de un formato.
   * </P>
   * Este método ignora el separador existente entre los campos, pudiendo interpretar
   * cadenas especiales además las dedicadas a información.
   * 
   * @param longitudFija
   *          Número de caracteres del siguiente campo a convertir a Integer.
   * @param formato
   *          Descripción del formato del campo a leer.
   * @return El siguiente campo del registro.
   * @exception Exception
   *              Se produce una excepción cuando no hay Log asignado y se ha producido
   *              un error en la captura del dato; en otro caso, el error se traza en el
   *              Log.
   * 
   * */
  public int nextIntFijo(int longitudFija, String formato) throws Exception {
    // The cursor advances by longitudFija even when getInt traced an error and returned 0.
    int entero = getInt(getPosicionActual(), longitudFija, formato);
    setPosicionActual(getPosicionActual() + longitudFija);
    return (entero);
  } // nextIntFijo(int, String)

  /**
   * <P>
   * Devuelve el siguiente tipo Long leído de la cadena a partir de un formato.
   * </P>
   * Este método ignora el separador existente entre los campos, pudiendo interpretar
   * cadenas especiales además las dedicadas a información.
   * 
   * @param longitudFija
   *          Número de caracteres del siguiente campo a convertir a Long.
   * @param formato
   *          Descripción del formato del campo a leer.
   * @return El siguiente campo del registro.
   * @exception Exception
   *              Se produce una excepción cuando no hay Log asignado y se ha producido
   *              un error en la captura del dato; en otro caso, el error se traza en el
   *              Log.
   * 
   * */
  public long nextLongFijo(int longitudFija, String formato) throws Exception {
    // The cursor advances by longitudFija even when getLong traced an error and returned 0.
    long entero = getLong(getPosicionActual(), longitudFija, formato);
    setPosicionActual(getPosicionActual() + longitudFija);
    return (entero);
  } // nextLongFijo(int, String)

  /**
   * Devuelve el valor real de la cadena.
   * 
   * @param offset
   *          Posición inicial desde la que se lee el valor
   * @param longitud
   *          Número de caracteres que se leen a partir del offset.
   * @return El valor real de la cadena
   * @exception Exception
   *              Se produce una excepción cuando no hay Log asignado y se ha producido
   *              un error en la captura del dato; en otro caso, el error se traza en el
   *              Log.
   * 
   */
  public double getDouble(int offset, int longitud) throws Exception {
    double valorLeido;
    int posFin;
    // posFin only feeds the trace message. These getters read absolute positions and leave the
    // cursor untouched.
    posFin = offset + longitud;
    try {
      valorLeido = Double.parseDouble(mid(offset, longitud));
    } catch (Exception ex) {
      if (log != null) {
        log.writeTrace(Log.ERROR, this, "getDouble", "[" +
          offset + ", " + posFin + "]" + ". Error: " + ex.getMessage());
        return 0;
      } else
        throw (ex);
    }
    return (valorLeido);
  } // getDouble(int, int)

  /**
   * Devuelve el valor real de la cadena a partir de un formato.
   * 
   * @param offset
   *          Posición inicial desde la que se lee el valor
   * @param longitud
   *          Número de caracteres que se leen a partir del offset.
   * @param formato
   *          Descripción del formato del campo a leer.
   * @return El valor real de la cadena
   * @exception Exception
   *              Se produce una excepción cuando no hay Log asignado y se ha producido
   *              un error en la captura del dato; en otro caso, el error se traza en el
   *              Log.
   */
  public double getDouble(int offset, int longitud, String formato) throws Exception {
    double valorLeido;
    int posFin;
    posFin = offset + longitud;
    try {
      // DecimalFormat.parse reads the longest valid prefix and ignores the rest, so "12ab" gives
      // 12. It throws ParseException only when nothing at the start parses. Symbols follow the
      // default locale.
      DecimalFormat formatador = new DecimalFormat(formato);
      Number cadaNumero = formatador.parse(mid(offset, longitud));
      valorLeido = cadaNumero.doubleValue();
    } catch (Exception ex) {
      if (log != null) {
        log.writeTrace(Log.ERROR, this, "getDouble", "[" +
          offset + ", " + posFin + "]" + ". Error: " + ex.getMessage());
        return 0;
      } else
        throw (ex);
    }

    return (valorLeido);
  } // getDouble(int,int,String)

  /**
   * Devuelve el valor entero de la cadena.
   * 
   * @param offset
   *          Posición inicial desde la que se lee el valor
   * @param longitud
   *          Número de caracteres que se leen a partir del offset.
   * @return El valor entero de la cadena
   * @exception Exception
   *              Se produce una excepción cuando no hay Log asignado y se ha producido
   *              un error en la captura del dato; en otro caso, el error se traza en el
   *              Log.
   * 
   */
  public int getInt(int offset, int longitud) throws Exception {
    int valorLeido;
    int posFin;
    posFin = offset + longitud;
    try {
      valorLeido = Integer.parseInt(mid(offset, longitud));
    } catch (Exception ex) {
      if (log != null) {
        log.writeTrace(Log.ERROR, this, "getInt", "[" +
          offset + ", " + posFin + "]" + ". Error: " + ex.getMessage());
        return 0;
      } else
        throw (ex);
    }
    return (valorLeido);
  } // getInt(int, int)

  /**
   * Devuelve el valor entero de la cadena a partir de un formato.
   * 
   * @param offset
   *          Posición inicial desde la que se lee el valor
   * @param longitud
   *          Número de caracteres que se leen a partir del offset.
   * @param formato
   *          Descripción del formato del campo a leer.
   * @return El valor entero de la cadena
   * @exception Exception
   *              Se produce una excepción cuando no hay Log asignado y se ha producido
   *              un error en la captura del dato; en otro caso, el error se traza en el
   *              Log.
   */
  public int getInt(int offset, int longitud, String formato) throws Exception {
    int valorLeido;
    int posFin;
    posFin = offset + longitud;
    try {
      DecimalFormat formatador = new DecimalFormat(formato);
      Number cadaNumero = formatador.parse(mid(offset, longitud));
      // intValue drops any fractional part, so a parsed 12.7 becomes 12.
      valorLeido = cadaNumero.intValue();
    } catch (Exception ex) {
      if (log != null) {
        log.writeTrace(Log.ERROR, this, "getInt", "[" +
          offset + ", " + posFin + "]" + ". Error: " + ex.getMessage());
        return 0;
      } else
        throw (ex);
    }

    return (valorLeido);
  } // getInt(int,int,String)

  /**
   * Devuelve el valor entero de la cadena.
   * 
   * @param offset
   *          Posición inicial desde la que se lee el valor
   * @param longitud
   *          Número de caracteres que se leen a partir del offset.
   * @return El valor entero de la cadena
   * @exception Exception
   *              Se produce una excepción cuando no hay Log asignado y se ha producido
   *              un error en la captura del dato; en otro caso, el error se traza en el
   *              Log.
   */
  public long getLong(int offset, int longitud) throws Exception {
    long valorLeido;
    int posFin;
    posFin = offset + longitud;
    try {
      valorLeido = Long.parseLong(mid(offset, longitud));
    } catch (Exception ex) {
      if (log != null) {
        log.writeTrace(Log.ERROR, this, "getLong", "[" +
          offset + ", " + posFin + "]" + ". Error: " + ex.getMessage());
        return 0;
      } else
        throw (ex);
    }
    return (valorLeido);
  }

  /**
   * Devuelve el valor entero de la cadena a partir de un formato.
   * 
   * @param offset
   *          Posición inicial desde la que se lee el valor
   * @param longitud
   *          Número de caracteres que se leen a partir del offset.
   * @param formato
   *          Descripción del formato del campo a leer.
   * @return El valor entero de la cadena
   * @exception Exception
   *              Se produce una excepción cuando no hay Log asignado y se ha producido
   *              un error en la captura del dato; en otro caso, el error se traza en el
   *              Log.
   * 
   */
  public long getLong(int offset, int longitud, String formato) throws Exception {
    long valorLeido;
    int posFin;
    posFin = offset + longitud;
    try {
      DecimalFormat formatador = new DecimalFormat(formato);
      Number cadaNumero = formatador.parse(mid(offset, longitud));
      // longValue drops any fractional part, so a parsed 12.7 becomes 12.
      valorLeido = cadaNumero.longValue();
    } catch (Exception ex) {
      if (log != null) {
        log.writeTrace(Log.ERROR, this, "getLong", "[" +
          offset + ", " + posFin + "]" + ". Error: " + ex.getMessage());
        return 0;
      } else
        throw (ex);
    }

    return (valorLeido);
  } // getLong(int,int,String)

  /**
   * Devuelve un tipo fecha de la cadena.
   * 
   * @param offset
   *          Posición inicial desde la que se lee un tipo fecha
   * @param longitud
   *          Número de caracteres que se leen a partir del offset.
   * @return El tipo fecha leído
   * @exception Exception
   *              Se produce una excepción cuando no hay Log asignado y se ha producido
   *              un error en la captura del dato; en otro caso, el error se traza en el
   *              Log.
   * 
   */
  public Date getDate(int offset, int longitud) throws Exception {
    Date valorLeido;
    int posFin;
    posFin = offset + longitud;
    try {
      // SimpleDateFormat is lenient by default, so an out-of-range day rolls over into the next
      // month instead of failing. A new instance per call avoids sharing this class, which is not
      // thread-safe.
      DateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
      valorLeido = formato.parse(mid(offset, longitud));
    } catch (Exception ex) {
      if (log != null) {
        log.writeTrace(Log.ERROR, this, "getDate", "[" +
          offset + ", " + posFin + "]" + ". Error: " + ex.getMessage());
        // The current time is returned on error. It cannot be told apart from a date that was
        // really read.
        return (new Date());
      } else
        throw (ex);
    }

    return (valorLeido);
  } // getDate(int,int)

  /**
   * Devuelve un tipo fecha de la cadena a partir de un formato.
   * 
   * @param offset
   *          Posición inicial desde la que se lee un tipo fecha
   * @param longitud
   *          Número de caracteres que se leen a partir del offset.
   * @param formato
   *          Formato que ha de seguir los caracteres a leer.
   * @return El tipo fecha leído
   * @exception Exception
   *              Se produce una excepción cuando no hay Log asignado y se ha producido
   *              un error en la captura del dato; en otro caso, el error se traza en el
   *              Log.
   * 
   */
  public Date getDate(int offset, int longitud, String formato) throws Exception {
    Date valorLeido;
    int posFin;
    posFin = offset + longitud;
    try {
      DateFormat formatoFecha = new SimpleDateFormat(formato);
      // Leniency applies here too: out-of-range fields roll over rather than failing.
      valorLeido = formatoFecha.parse(mid(offset, longitud));
    } catch (Exception ex) {
      if (log != null) {
        log.writeTrace(Log.ERROR, this, "getDate", "[" +
          offset + ", " + posFin + "]" + ". Error: " + ex.getMessage());
        return (new Date());
      } else
        throw (ex);
    }

    return (valorLeido);
  } // getDate(int,int,String)

  /**
   * Devuelve una cadena de caracteres.
   * 
   * @param offset
   *          Posición inicial desde la que se lee la cadena.
   * @param longitud
   *          Número de caracteres que se leen a partir del offset.
   * @return La cadena leída.
   * @exception Exception
   *              Se produce una excepción cuando no hay Log asignado y se ha producido
   *              un error en la captura del dato; en otro caso, el error se traza en el
   *              Log.
   * 
   */
  public String getString(int offset, int longitud) throws Exception {
    String caracteres;
    int posFin;
    posFin = offset + longitud;
    try {
      caracteres = mid(offset, longitud);
    } catch (Exception ex) {
      if (log != null) {
        log.writeTrace(Log.ERROR, this, "getString", "[" +
          offset + ", " + posFin + "]" + ". Error: " + ex.getMessage());
        return "";
      } else
        throw (ex);
    }
    return (caracteres);
  } // getString(int, int)

  /**
   * <P>
   * Devuelve el carácter actual en el análisis del registro.
   * </P>
   * 
   * @return Posición del carácter actual.
   * */
  public int getPosicionActual() {
    // Invariant: the current position is posFinCampoSiguiente + 1. Separator reads and
    // fixed-length reads share this one cursor.
    return (posFinCampoSiguiente + 1);
  }

  /**
   * Cambia el carácter actual en el análisis del registro.
   * 
   * @param posicion
   *          Posición del carácter actual.
   */
  public void setPosicionActual(int posicion) {
    posFinCampoSiguiente = posicion - 1;
  } // setPosicionActual(int)

  /**
   * Devuelve la posición de la siguiente ocurrencia del separador.
   * 
   * @param offset
   *          Desde dónde se debe buscar la siguiente ocurrencia.
   * @return Posición de la siguiente ocurrencia del separador.
   * @exception Exception
   *              Se produce una excepción si se ha alcanzado el fin del registro.
   */
  public int pos(int offset) throws Exception {
    int posEncontrada;
    // The search runs on the tail, so the offset is added back to give a position in fuente. An
    // offset past the end throws from substring; callers treat that like a missing separator.
    posEncontrada = fuente.substring(offset).indexOf(separador);
    // The exception carries no message; nextToken reacts by ending the field at the end of the
    // record.
    if (posEncontrada < 0) {
      // Se ha alcanzado el fin del registro y no se ha encontrado el separador.
      throw (new Exception());
    }
    return (offset + posEncontrada);
  } // pos(offset)

  /**
   * Devuelve una subcadena del registro.
   * 
   * @param inicio
   *          Posición desde donde se empieza a copiar dentro de la cadena.
   * @param longitud
   *          Número de caracteres a copiar.
   * @return Subcadena.
   */
  public String mid(int inicio, int longitud) {
    // There is no bounds check. A negative longitud or a range outside 0..length throws
    // StringIndexOutOfBoundsException, which callers trace or rethrow.
    return (fuente.substring(inicio, inicio + longitud));
  } // mid(inicio, longitud)

} // Tokenizer.java
