/*
 * Tests the SequenceEntity bean through its home in embedded OpenEJB. Numbers are handed out from
 * blocks of 100, and the LONG_SEQ column of the SEQUENCES row holds the first number not yet
 * reserved; stored() reads that column so the tests can check each reservation.
 */
package jfactory.ejb.util;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.sql.DataSource;
import javax.transaction.TransactionManager;

import jfactory.ejb.EmbeddedContainer;
import jfactory.ejb.PortableContext;
import jfactory.ejb.PortableContextFactory;
import org.junit.Test;

public class SequenceEntityTest
{
  /**
   * The name is concatenated into the SQL; only the fixed test names are passed.
   */
  private static long stored(DataSource ds, String name) throws Exception
  {
    try (Connection c = ds.getConnection();
         ResultSet rs = c.createStatement().executeQuery("select LONG_SEQ from SEQUENCES where NAME = '" + name + "'")) {
      assertTrue(rs.next());
      return rs.getLong(1);
    }
  }

  @Test
  public void beanHandsOutNumbersInBlocksOf100BackedBySequences() throws Exception
  {
    DataSource ds = EmbeddedContainer.start();
    PortableContext ctx = new PortableContextFactory().createPortableContext();
    SequenceEntityHome home = (SequenceEntityHome) ctx.lookup("util/SequenceEntity", SequenceEntityHome.class);
    SequenceEntity s = home.create("bean");
    assertEquals("bean", s.getName());
    TransactionManager tm = (TransactionManager) ctx.getInitialContext().lookup("openejb:TransactionManager");
    // En una transaccion la instancia sigue activa: numeros seguidos, un bloque y parte del siguiente.
    tm.begin();
    // Inside one transaction 150 calls give 1 to 150: block 1-100, then part of block 101-200,
    // which leaves 201 stored.
    for (long i = 1; i <= 150; i++)
      assertEquals(i, s.getNextLong());
    tm.commit();
    assertEquals(201, stored(ds, "bean"));
    // Cada llamada suelta activa el bean de nuevo: empieza en lo guardado y reserva otro bloque.
    assertEquals(201, home.findByPrimaryKey(new SequenceEntityPK("bean")).getNextLong());
    assertEquals(301, s.getNextLong());
    assertEquals(401, stored(ds, "bean"));

    boolean found = false;
    for (Iterator it = home.findByAll().iterator(); it.hasNext(); )
      found |= "bean".equals(((SequenceEntity) it.next()).getName());
    assertTrue(found);
    // A second create with the same name must fail, as must finding a name that has no row.
    try { home.create("bean"); fail(); } catch (CreateException e) {}
    try { home.findByPrimaryKey(new SequenceEntityPK("none")); fail(); } catch (FinderException e) {}
  }

  @Test
  public void keyFromFinderStartsFromTheStoredValue() throws Exception
  {
    DataSource ds = EmbeddedContainer.start();
    SequenceEntityHome home = (SequenceEntityHome) new PortableContextFactory().createPortableContext().lookup("util/SequenceEntity", SequenceEntityHome.class);
    home.create("finder");
    SequenceEntity found = null;
    // The entity is taken from findByAll, not from create, before any number is drawn from it.
    for (Iterator it = home.findByAll().iterator(); it.hasNext(); ) {
      SequenceEntity e = (SequenceEntity) it.next();
      if ("finder".equals(e.getName()))
        found = e;
    }
    // Otro servidor reserva el bloque 1-100.
    try (Connection c = ds.getConnection()) {
      // Raising LONG_SEQ to 101 before the first getNextLong makes that call return 101, so the
      // stored value is read at first use, not when the entity was found.
      c.createStatement().executeUpdate("update SEQUENCES set LONG_SEQ = 101 where NAME = 'finder'");
    }
    assertEquals(101, found.getNextLong());
  }
}
