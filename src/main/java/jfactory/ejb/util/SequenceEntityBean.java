package jfactory.ejb.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

import jfactory.util.Log;

/**
 * Implementación EJB de entidad de una secuencia genérica SQL.
 *
 * <p><small>Implementación del modelo de identificadores por almacenamiento
 * en una tabla de la base de datos.</small></p>
 *
 * Clase jfactory.util.Log: Sin traza.
 */

public class SequenceEntityBean
 extends jfactory.ejb.BaseEntityBean 
 implements javax.ejb.EntityBean
 {

  /** El tamaño de la secuencia o el incremento al actualizar la secuencia. */
  public static final long INCREMENT = 100L;

  /** El valor inicial de la secuencia. */
  public static final long START = 1L;

  /**
   * Valor para indicar que la secuencia no ha sido inicializada
   * para su uso por el objeto.
   */
  public static final long NOT_INITIALIZED = 0L;


  /** El siguiente valor de la secuencia del juego de números locales. */
  private long nextValue = NOT_INITIALIZED;


  /**
   * Nombre de la secuencia.
   */
  public String getName() {
   return info.getName();
  } /* getName */


  /**
   * Devuelve el siguiente valor de la secuencia.
   * @return El siguiente valor.
   */
  public long getNextLong() {
   // Values are handed out from a block of INCREMENT. The stored LONG_SEQ is the first value not
   // yet reserved. For example, a stored 1 reserves 1..100 and stores 101, and calls then return
   // 1, 2, ... 100 without a new write until nextValue reaches 101.
   long seq = this.info.getLongSeq();
   // Si aún no se ha inicializado, parte del valor almacenado.
   if (nextValue == NOT_INITIALIZED) {
    nextValue = seq;
   }
   // Modifica el juego de identificadores de esta secuencia
   // aumentando el contador secuencial.
   while (nextValue >= seq) {
    // A while loop rather than an if keeps the stored bound above nextValue even after setLongSeq
    // or setSequenceInfo lowered it. Each step marks the bean modified so that ejbStore writes the
    // new bound.
    seq += INCREMENT;
    info.setLongSeq(seq);
    setModified(true);
   }
   // Returns the current value and then advances. Every value returned is below the stored bound.
   return nextValue++;
  } /* getNextLong */


  /**
   * Establece el último valor de la secuencia.
   */
  public void setLongSeq(long seq) {
   info.setLongSeq(seq);
   setModified(true);
  } /* setLongSeq */


  /**
   * Estado actual de la secuencia.
   * @return Contiene el objeto con el estado actual de la secuencia.
   */
  public SequenceInfo getSequenceInfo() {
   // Returns the held object itself. Changing it directly does not set modified, so ejbStore would
   // skip writing it.
   return info;
  } /* getSequenceInfo */


  /**
   * Establece el estado actual de la secuencia.
   * @param sequenceInfo El objeto con el estado actual de la secuencia.
   */
  public void setSequenceInfo(SequenceInfo sequenceInfo) {
   // Only the value is copied. The entity keeps its own name and its own SequenceInfo object.
   info.setLongSeq(sequenceInfo.getLongSeq());
   setModified(true);
  } /* setSequenceInfo */


  /**
   * Nothing to do after creation, because ejbCreate has already inserted the row and set the
   * state.
   */
  public void ejbPostCreate(String name) {} /* ejbPostCreate */


  public void setEntityContext(javax.ejb.EntityContext ctx) {
   super.setEntityContext(ctx);
  } /* setEntityContext */


  public void unsetEntityContext() {
   super.unsetEntityContext();
  } /* unsetEntityContext */


  public void ejbActivate() {
   super.ejbActivate();
   // The unused rest of the previous block is dropped. After returning 1..5 with 101 stored, the
   // next value is 101, and 6..100 are never handed out.
   this.nextValue = NOT_INITIALIZED;
   // Recupera información adicional para procesar el
   // objeto secuencia puesta en la clave primaria.
   if (info == null) {
    // A key built from a name alone carries no info, so info stays null until ejbLoad reads the
    // row.
    info = ((SequenceEntityPK) getPrimaryKey()).getSequenceInfo();
   }
  } /* ejbActivate */


  public void ejbPassivate() {
   super.ejbPassivate();
  } /* ejbPassivate */


  private Connection openConnection() throws EJBException {
   Connection connection = null;

   try {
    // Every operation opens its own connection and closes it before returning. None is held
    // between calls.
    connection = getConnection("java:comp/env/jdbc/default");
   } catch (Exception e) {
    // Establece una traza genérica.
    getLog().writeTrace(
     Log.ERROR,
     this,
     "getConnection",
     new StringBuffer("Exception getting the connection:").append(Log.LS)
       .append("\tException: ").append(e.toString())
       .append(Log.LS).append("\tStack trace: ").append(getStackTrace(e))
       .append(Log.LS).toString()
    );
    // Only toString of the cause is kept. Callers turn this into their own exception type.
    throw new EJBException(e.toString());
   }
   return connection;
  } /* openConnection */


  /**
   * Busca en SEQUENCES la secuencia que coincida con la clave primaria.
   */
  private void loadSequence(SequenceEntityPK key) throws FinderException, EJBException {
   Exception exception = null;
   Connection connection = null;
   PreparedStatement pstmt = null;
   ResultSet set = null;
   String sql = null;

   try {
    // Inicializa los objetos de acceso a los datos de la secuencia.
    connection = openConnection();
    // At most one row is expected per name, and only the first row found is used.
    sql = "Select NAME, LONG_SEQ from SEQUENCES where NAME = ? ";
    pstmt = connection.prepareStatement(sql);
    // Completa la parte WHERE con el nombre de la clave primaria.
    pstmt.setString(1, key.name);
    // Ejecuta la sentencia.
    set = pstmt.executeQuery();
    // Obtiene todas las secuencias que coincidan con el patrón.
    Collection keys = toPrimaryKeys(set);
    // Si no encontró ninguna secuencia, activa la excepción.
    if (keys.size() < 1) {
     // The not-found case is recorded rather than thrown, so the finally block closes the
     // statement and connection first.
     exception = new FinderException(new StringBuffer("Entry  NAME: ").append(key.name).append(" in SEQUENCES not found.").toString());
    } else {
     // Recupera la información de la secuencia.
     info = ((SequenceEntityPK) keys.iterator().next()).getSequenceInfo();
    }
    // Cierra el conjunto de resultados.
    set.close();
   } catch (EJBException e) {
    // If opening failed, pstmt and connection are still null. The close calls in finally swallow
    // the resulting exceptions.
    exception = e;
   } catch (SQLException e) {
    exception = new EJBException(e.getMessage());
   } finally {
    // Cierra el "PreparedStatement".
    try { pstmt.close(); } catch (Exception e) {}
    // Cierra la conexión con la base de datos.
    try { connection.close(); } catch (Exception e) {}
   }

   // Both failure kinds leave as a FinderException, and an EJBException is reduced to its message.
   if (exception != null) {
    if (exception instanceof EJBException) {
     throw new FinderException(exception.getMessage());
    } else if (exception instanceof FinderException) {
     throw (FinderException) exception;
    }
   }
  } /* loadSequence */


  /**
   * Recupera las claves primarias de una secuencia con la que coincidan
   * los parámetros de la búsqueda.
   * @param rset El conjunto de resultados devuelto por la búsqueda.
   * @return Todas las secuencias encontradas en el conjunto de resultados.
   */

  private Collection toPrimaryKeys(ResultSet rset)
   throws SQLException 
   {
    // Each row becomes a key carrying its own SequenceInfo with the stored bound. An empty result
    // gives an empty Vector.
    Vector primaryKeys = new Vector();
    SequenceEntityPK pk = null;
    SequenceInfo info = null;

    // Por cada registro del conjunto de resultados, crea una clave primaria.
    while (rset.next()) {
     // Rellena los datos del registro.
     info = new SequenceInfo();
     info.setName(rset.getString(1));
     info.setLongSeq(rset.getLong(2));
     // Crea la clave primaria con el nombre de la secuencia.
     pk = new SequenceEntityPK();
     pk.name = info.getName();
     // Pone el objeto con la información de la secuencia en la
     // clave primaria.
     pk.setSequenceInfo(info);
     primaryKeys.addElement(pk);
    }
    return primaryKeys;
   } /* toPrimaryKeys */


 /**
  * Busca la secuencia con la clave primaria indicada.
  */
  public SequenceEntityPK ejbFindByPrimaryKey(SequenceEntityPK key)
   throws FinderException 
   {
    // Loading also replaces this instance's info. The key passed in is returned unchanged, not the
    // one built from the row.
    try {
     loadSequence(key);
     return key;
    } catch (EJBException e) {
     throw new FinderException(e.getMessage());
    }
   } /* ejbFindByPrimaryKey */


 /**
  * Busca todas las secuencias, ordenadas por nombre.
  */
  public Collection ejbFindByAll()
   throws FinderException 
   {
    Exception exception = null;
    Connection connection = null;
    PreparedStatement pstmt = null;
    ResultSet set = null;
    String sql = null;
    Collection primaryKeys = null;

    try {
     // Inicializa los objetos de acceso a los datos de la secuencia.
     connection = openConnection();
     sql = "Select NAME, LONG_SEQ "
      // Completa la parte SELECT de la sentencia.
      + " from SEQUENCES order by NAME ";
     pstmt = connection.prepareStatement(sql);
     // Ejecuta la sentencia.
     set = pstmt.executeQuery();
     // Obtiene todas las secuencias que coincidan con el patrón.
     primaryKeys = this.toPrimaryKeys(set);
     // Si no encontró ninguna secuencia, activa la excepción.
     if (primaryKeys.size() < 1) {
      // An empty table is reported as a FinderException, not as an empty collection.
      exception = new FinderException("There aren't Sequencess");
     }
     // Cierra el conjunto de resultados.
     set.close();
    } catch (EJBException e) {
     exception = e;
    } catch (SQLException e) {
     exception = new EJBException(e.getMessage());
    } finally {
     // Cierra el "PreparedStatement".
     try { pstmt.close(); } catch (Exception e) {}
     // Cierra la conexión con la base de datos.
     try { connection.close(); } catch (Exception e) {}
    }
    if (exception != null) {
     // Establece una traza genérica.
     getLog().writeTrace(
      Log.ERROR,
      this,
      "ejbFindByAll",
      new StringBuffer("Exception retrieving data.").append(Log.LS)
        .append("\tSQL statement: ").append(sql).append(Log.LS)
        .append("\tException: ").append(exception.toString())
        .append(Log.LS).append("\tStack trace: ").append(getStackTrace(exception))
        .append(Log.LS).toString()
     );

     if (exception instanceof EJBException) {
      throw new FinderException(exception.getMessage());
     } else if (exception instanceof FinderException) {
      throw (FinderException) exception;
     }
    }
    return primaryKeys;
   } /* ejbFindByAll */


  /**
   * Carga el estado de la secuencia.
   */
  public void ejbLoad() {
   final SequenceEntityPK key = (SequenceEntityPK) getPrimaryKey();

   try {
    // Carga la información de la base de datos, que otra instancia puede
    // haber avanzado, y parte de nuevo del valor almacenado.
    this.nextValue = NOT_INITIALIZED;
    // A missing row or any database failure becomes an unchecked RuntimeException carrying only
    // the message.
    this.loadSequence(key);
   } catch (Exception e) {
    // Situación de error irrecuperable: lanza una excepción en
    // tiempo de ejecución con el mensaje del problema.
    throw new RuntimeException(e.getMessage());
   }
  } /* ejbLoad */


  /**
   * ejbStore(). Almacena el status actual de la instancia en la base de datos.
   */
  public void ejbStore() {
   // Nothing is written unless a setter or getNextLong marked the bean modified.
   if (isModified() == false) {
    return;
   }
   RuntimeException exception = null;
   Connection connection = null;
   PreparedStatement pstmt = null;
   String sql = null;

   try {
    // Inicializa los objetos de acceso a los datos de la secuencia.
    connection = openConnection();
    SequenceEntityPK key = (SequenceEntityPK) getPrimaryKey();
    // Actualiza el último valor de la secuencia.
    sql = "Update SEQUENCES set LONG_SEQ = ? "
     + " where NAME = ? ";
    pstmt = connection.prepareStatement(sql);
    // Completa la parte SET.
    pstmt.setLong(1, info.getLongSeq());
    // Completa la parte WHERE, con la clave primaria en los
    // parámetros.
    if (info.getName() != null) {
     // The row is matched by the name in info, not by the primary key.
     pstmt.setString(2, info.getName());
    } else {
     pstmt.setNull(2, Types.VARCHAR);
    }
    // Ejecuta la sentencia.
    if (pstmt.executeUpdate() == 0) {
     exception = new RuntimeException("ejbStore: Execute failed");
    }
    setModified(false);
   } catch (EJBException e) {
    // When the failure happens before the update, modified stays true.
    exception = new RuntimeException(e.getMessage());
   } catch (SQLException e) {
    exception = new RuntimeException(e.getMessage());
   } finally {
    // Cierra el "PreparedStatement".
    try { pstmt.close(); } catch (Exception e) {}
    // Cierra la conexión con la base de datos.
    try { connection.close(); } catch (Exception e) {}
   }

   if (exception != null) {
    // Establece una traza genérica.
    getLog().writeTrace(
     Log.ERROR,
     this,
     "ejbStore",
     new StringBuffer("Exception storing data.").append(Log.LS)
       .append("\tSQL statement: ").append(sql).append(Log.LS)
       .append("\tException: ").append(exception.toString())
       .append(Log.LS).append("\tStack trace: ").append(getStackTrace(exception))
       .append(Log.LS).toString()
    );
    // Rethrown only after the finally block has closed the statement and connection.
    throw exception;
   }
  } /* ejbStore */


  /**
   * Indica si el objeto ha sido modificado.
   */
  public boolean isModified() {
   return this.modified;
  } /* isModified */


  /**
   * Coloca el valor del flag para indicar que el objeto ha sido o no
   * modificado.
   */
  public void setModified(boolean state) {
   this.modified = state;
  } /* setModified */



  /**
   * Crea la secuencia en la base de datos con el valor inicial.
   */
  public SequenceEntityPK ejbCreate(String name)
   throws CreateException 
   {
    // A new row starts at START, so the first value handed out for a new sequence is 1.
    this.info = new SequenceInfo();
    info.setName(name);
    info.setLongSeq(START);
    // Crea el objeto, comienza obligando a recuperar un
    // nuevo juego de números.
    nextValue = NOT_INITIALIZED;
    CreateException exception = null;
    Connection conn = null;
    PreparedStatement pstmt = null;
    String sql = null;
    SequenceEntityPK key = null;

    try {
     // Inicializa los objetos de acceso a los datos de la secuencia.
     conn = openConnection();
     sql = "insert into  SEQUENCES (NAME, LONG_SEQ) "
      // Completa la parte VALUES de la sentencia.
      + "values (?, ?)";
     pstmt = conn.prepareStatement(sql);
     // Completa la parte VALUES.
     if (info.getName() != null) {
      pstmt.setString(1, info.getName());
     } else {
      pstmt.setNull(1, Types.VARCHAR);
     }
     pstmt.setLong(2, info.getLongSeq());
     // Realiza el INSERT.
     if (pstmt.executeUpdate() != 1) {
      exception = new CreateException("Create failed");
     }
     // Crea la clave primaria.
     key = new SequenceEntityPK();
     key.name = name;
    } catch (EJBException e) {
     exception = new CreateException(e.getMessage());
    } catch (SQLException e) {
     exception = new CreateException(e.getMessage());
    } catch (Throwable e) {
     // Even Errors become a CreateException, keeping only their message.
     exception = new CreateException(e.getMessage());
    } finally {
     // Cierra el "PreparedStatement".
     try { pstmt.close(); } catch (Exception e) {}
     // Cierra la conexión con la base de datos.
     try { conn.close(); } catch (Exception e) {}
    }
    if (exception != null) {
     // Establece una traza genérica.
     getLog().writeTrace(
      Log.ERROR,
      this,
      "ejbCreate",
      new StringBuffer("Exception storing data.").append(Log.LS)
        .append("\tSQL statement: ").append(sql).append(Log.LS)
        .append("\tException: ").append(exception.toString())
        .append(Log.LS).append("\tStack trace: ").append(getStackTrace(exception))
        .append(Log.LS).toString()
     );

     throw exception;
    }
    // The inserted row already matches the held state, so nothing remains to store.
    setModified(false);
    return key;
   } /* ejbCreate */


 /**
  * Borra la secuencia de la base de datos.
  */
  public void ejbRemove()
   throws RemoveException 
   {
    RemoveException exception = null;
    Connection conn = null;
    PreparedStatement pstmt = null;
    String sql = null;

    try {
     // Inicializa los objetos de acceso a los datos de la secuencia.
     conn = openConnection();
     SequenceEntityPK key = (SequenceEntityPK) getPrimaryKey();
     sql = "delete from SEQUENCES "
      // Completa la parte WHERE, con la clave primaria en los
      // parámetros.
      + "where NAME = ? ";
     pstmt = conn.prepareStatement(sql);
     // Completa la parte WHERE.
     pstmt.setString(1, info.getName());
     // Ejecuta la sentencia.
     if (pstmt.executeUpdate() == 0) {
      exception = new RemoveException("Remove failed");
     }
     setModified(false);
    } catch (EJBException e) {
     exception = new RemoveException(e.getMessage());
    } catch (SQLException e) {
     exception = new RemoveException(e.getMessage());
    } finally {
     // Cierra el "PreparedStatement".
     try { pstmt.close(); } catch (Exception e) {}
     // Cierra la conexión con la base de datos.
     try { conn.close(); } catch (Exception e) {}
    }
    // Acciones adicionales de la clase padre.
    super.ejbRemove();

    // The parent's ejbRemove has already run at this point, even when the delete failed.
    if (exception != null) {
     // Establece una traza genérica.
     getLog().writeTrace(
      Log.ERROR,
      this,
      "ejbRemove",
      new StringBuffer("Exception storing data.").append(Log.LS)
        .append("\tSQL statement: ").append(sql).append(Log.LS)
        .append("\tException: ").append(exception.toString())
        .append(Log.LS).append("\tStack trace: ").append(getStackTrace(exception))
        .append(Log.LS).toString()
     );

     throw exception;
    }
   } /* ejbRemove */


  /**
   * Estado actual de la secuencia.
   */
  private SequenceInfo info;

  /** Indicador de modificación. */
  private boolean modified;


 } /* SequenceEntityBean */
