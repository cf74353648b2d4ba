/*
 * Tests PortableContextFactory making the PortableContext class named in its properties, using the
 * embedded OpenEJB local initial context factory. properties() sets the class key, that factory
 * and an entry maxItems that the tests read back as Integer 25. The tests cover lookups of
 * entries, homes, data sources and missing names, serialization of a context that already holds a
 * data source, and building a different class, PortableContext10.
 */
package jfactory.ejb;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;

import jfactory.ejb.ejb10.PortableContext10;
import jfactory.ejb.ejb11.PortableContext11;
import jfactory.ejb.util.SequenceEntityHome;
import jfactory.util.Propiedades;
import org.junit.Test;

public class PortableContextFactoryTest
{
  private static Propiedades properties(Class portableContextClass)
  {
    Propiedades p = new Propiedades();
    p.putString(PortableContextFactory.PORTABLE_CONTEXT_CLASS_KEY, portableContextClass.getName());
    p.putString("java.naming.factory.initial", "org.apache.openejb.core.LocalInitialContextFactory");
    p.putString("maxItems", "25");
    return p;
  }

  @Test
  public void namedContextLooksUpAndConnectsThroughJndi() throws Exception
  {
    EmbeddedContainer.start();
    // A PortableContext11 built this way is expected to report itself as a remote client.
    PortableContext pc = new PortableContextFactory(properties(PortableContext11.class)).createPortableContext();
    assertTrue(pc instanceof PortableContext11);
    assertTrue(pc.isRemoteClient());
    // The stored text "25" comes back as an Integer when Integer.class is asked for.
    assertEquals(Integer.valueOf(25), pc.lookup("maxItems", Integer.class));
    assertTrue(pc.lookup("util/SequenceEntity", SequenceEntityHome.class) instanceof SequenceEntityHome);
    // This name and the SEQUENCES table exist because EmbeddedContainer.start binds the data
    // source and runs the script.
    try (Connection c = pc.getConnection("java:comp/env/jdbc/default");
         ResultSet rs = c.createStatement().executeQuery("select count(*) from SEQUENCES")) {
      assertTrue(rs.next());
    }
    try {
      // An unknown name must raise PortableContextException with the name in its message.
      pc.lookup("util/Missing", Object.class);
      fail();
    } catch (PortableContextException e) {
      assertTrue(e.getMessage().contains("util/Missing"));
    }
  }

  @Test
  public void contextWithDataSourceIsSerialized() throws Exception
  {
    EmbeddedContainer.start();
    PortableContext11 pc = (PortableContext11) new PortableContextFactory(properties(PortableContext11.class)).createPortableContext();
    // Getting a connection first fills _dataSource; after the round trip through serialization the
    // copy's field is null while property lookups still work.
    pc.getConnection("java:comp/env/jdbc/default").close();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new ObjectOutputStream(bytes).writeObject(pc);
    PortableContext11 copy = (PortableContext11) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    assertNull(copy._dataSource);
    assertEquals(Integer.valueOf(25), copy.lookup("maxItems", Integer.class));
  }

  @Test
  public void otherClassNamedInPropertiesIsMade() throws Exception
  {
    PortableContext pc = new PortableContextFactory(properties(PortableContext10.class)).createPortableContext();
    assertTrue(pc instanceof PortableContext10);
    // PortableContext10 is reached under the java:comp/ prefix, and this test does not start the
    // container.
    assertEquals(Integer.valueOf(25), pc.lookup("java:comp/maxItems", Integer.class));
  }
}
