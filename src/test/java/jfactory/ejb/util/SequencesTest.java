/*
 * Tests Sequences and SequencesString: getNextLong goes through the SequenceEntity bean, while
 * getNextLongId and getNextStringId use SQL on a named data source, keeping blocks of 100 in
 * memory and the next free number in SEQUENCES. context() starts the embedded container and makes
 * a default context.
 */
package jfactory.ejb.util;

import static org.junit.Assert.*;

import java.sql.Connection;

import javax.ejb.FinderException;

import jfactory.ejb.EmbeddedContainer;
import jfactory.ejb.PortableContext;
import jfactory.ejb.PortableContextFactory;
import org.junit.Test;

public class SequencesTest
{
  private static PortableContext context() throws Exception
  {
    EmbeddedContainer.start();
    return new PortableContextFactory().createPortableContext();
  }

  @Test
  public void nextLongThroughTheSequenceEntity() throws Exception
  {
    PortableContext ctx = context();
    long first = Sequences.getNextLong(ctx, "entity");
    long second = Sequences.getNextLong(ctx, "entity");
    long third = SequencesString.getNextLong(ctx, "entity");
    // Only increasing order is asserted, across both classes drawing from the same name.
    assertTrue(first + " " + second + " " + third, first < second && second < third);
  }

  @Test
  public void directSqlIdsAcrossBlockBoundary() throws Exception
  {
    PortableContext ctx = context();
    // 150 calls per name cross from block 1-100 into block 101-200, with the same numbers from
    // both classes.
    for (long i = 1; i <= 150; i++) {
      assertEquals(i, Sequences.getNextLongId(ctx, "jdbc/default", "direct"));
      assertEquals(i, SequencesString.getNextLongId(ctx, "jdbc/default", "directString"));
    }
    // The string form is the decimal text of the next number.
    assertEquals("151", Sequences.getNextStringId(ctx, "jdbc/default", "direct"));
    assertEquals("151", SequencesString.getNextStringId(ctx, "jdbc/default", "directString"));
    // Sin bloque en memoria se parte de lo guardado en SEQUENCES por el otro.
    assertEquals(201, SequencesString.getNextLongId(ctx, "jdbc/default", "direct"));
    assertEquals(201, Sequences.getNextLongId(ctx, "jdbc/default", "directString"));
  }

  private static void sql(String update) throws Exception
  {
    try (Connection c = EmbeddedContainer.start().getConnection()) {
      c.createStatement().executeUpdate(update);
    }
  }

  @Test
  public void newBlockIsReservedFromTheStoredValue() throws Exception
  {
    PortableContext ctx = context();
    // 100 calls use up exactly block 1-100, leaving 101 stored, so the next call has to reserve
    // again.
    for (long i = 1; i <= 100; i++) {
      Sequences.getNextLongId(ctx, "jdbc/default", "gone");
      SequencesString.getNextLongId(ctx, "jdbc/default", "shared");
    }
    // Otro servidor reserva el bloque 101-200: este sigue en 201.
    sql("update SEQUENCES set LONG_SEQ = LONG_SEQ + 100 where NAME = 'shared'");
    // The update moves the stored value from 101 to 201, and the new block must start there.
    assertEquals(201, SequencesString.getNextLongId(ctx, "jdbc/default", "shared"));
    // Sin la fila no hay bloque que reservar.
    sql("delete from SEQUENCES where NAME = 'gone'");
    // Once the row is deleted, reserving a block raises FinderException.
    try { Sequences.getNextLongId(ctx, "jdbc/default", "gone"); fail(); } catch (FinderException e) {}
  }
}
