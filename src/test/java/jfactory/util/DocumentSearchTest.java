/*
 * Builds small document trees in a temporary folder, indexes them with DocumentSearch and checks
 * which WebSearchInfo results searches return, with their url, title and summary. The second test
 * checks that a failed indexing run releases the index lock, and that failing queries leave no
 * file descriptors open.
 */
package jfactory.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import jfactory.exchange.WebSearchInfo;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DocumentSearchTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  static void write(File f, String s) throws Exception {
    // Creates missing parent folders so nested paths such as sub/b.txt can be written.
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
  }

  @Test public void indexaYBuscaHtmlYTxtDeUnArbol() throws Exception {
    File docs = tmp.newFolder("docs");
    write(new File(docs, "a.html"), "<html><head><title>Manual de riego</title><style>p.verso { color: maroon }</style></head><body><p>Guia de jfactory</p></body></html>");
    write(new File(docs, "sub/b.txt"), "notas de jfactory y lucene");
    // The xml file also holds the word but must not be indexed, hence two hits rather than three.
    write(new File(docs, "c.xml"), "<x>jfactory</x>");
    DocumentSearch ds = new DocumentSearch(docs.getPath(), new File(tmp.getRoot(), "idx").getPath());
    ds.indexFiles();

    ArrayList r = ds.searchInFiles("jfactory").getArrayList();
    assertEquals(2, r.size());
    // Result order is not fixed, so the html hit is picked by its url.
    WebSearchInfo html = (WebSearchInfo) (((WebSearchInfo) r.get(0)).getUrl().endsWith("a.html") ? r.get(0) : r.get(1));
    assertEquals("Manual de riego", html.getTitle());
    assertEquals(docs.getPath() + "/a.html", html.getUrl());
    assertEquals("Guia de jfactory", html.getSummary());

    r = ds.searchInFiles("lucene").getArrayList();
    assertEquals(1, r.size());
    assertTrue(((WebSearchInfo) r.get(0)).getUrl().endsWith("sub/b.txt"));
    assertEquals(0, ds.searchInFiles("inexistente").getArrayList().size());
    // El titulo se busca tambien; el texto de <style> no.
    assertEquals(1, ds.searchInFiles("riego").getArrayList().size());
    assertEquals(0, ds.searchInFiles("maroon").getArrayList().size());
  }

  @Test public void losFallosCierranElIndice() throws Exception {
    File docs = tmp.newFolder("docs");
    write(new File(docs, "a.txt"), "jfactory");
    File roto = new File(docs, "roto.txt");
    // A link to a file that does not exist makes indexFiles throw.
    Files.createSymbolicLink(roto.toPath(), new File(docs, "no-existe.txt").toPath());
    String idx = new File(tmp.getRoot(), "idx").getPath();
    DocumentSearch ds = new DocumentSearch(docs.getPath(), idx);
    try { ds.indexFiles(); fail(); } catch (Exception e) { }
    // El indice no queda bloqueado para escribir
    new IndexWriter(idx, new StandardAnalyzer(), false).close();
    roto.delete();
    ds.indexFiles();

    // Counts this process's open descriptors through /proc/self/fd, which exists only on Linux.
    int abiertos = new File("/proc/self/fd").list().length;
    for (int i = 0; i < 5; i++) {
      // The unbalanced parenthesis makes the query fail; five failures in a row must not raise the
      // descriptor count.
      try { ds.searchInFiles("(jfactory"); fail(); } catch (Exception e) { }
    }
    assertTrue(new File("/proc/self/fd").list().length <= abiertos);
    assertEquals(1, ds.searchInFiles("jfactory").getArrayList().size());
  }
}
