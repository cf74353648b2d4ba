/*
 * Checks that SpanishDocumentSearch indexes HTML and text files so that searches ignore accents,
 * case and stop words, and that a failed indexing run does not leave the Lucene index locked. The
 * TemporaryFolder rule gives each test fresh folders.
 */
package jfactory.util.search;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import jfactory.exchange.WebSearchInfo;

import org.apache.lucene.index.IndexWriter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SpanishDocumentSearchTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test public void encuentraSinAcentosNiMayusculas() throws Exception {
    File docs = tmp.newFolder("docs");
    // The HTML is written as UTF-8 and the text file as ISO-8859-1, so accented letters in both
    // encodings are covered.
    Files.write(new File(docs, "letra.html").toPath(),
        "<html><head><title>Letra</title></head><body>La Canción del VERANO</body></html>".getBytes(StandardCharsets.UTF_8));
    Files.write(new File(docs, "otra.txt").toPath(), "Otra música".getBytes(StandardCharsets.ISO_8859_1));
    SpanishDocumentSearch sds = new SpanishDocumentSearch(docs.getPath(), new File(tmp.getRoot(), "idx").getPath());
    sds.indexFiles();

    // Each query, with or without the accent and in any case, must find only the page titled
    // Letra.
    for (String q : new String[] {"cancion", "CANCIÓN", "verano"}) {
      ArrayList r = sds.searchInFiles(q).getArrayList();
      assertEquals(q, 1, r.size());
      assertEquals("Letra", ((WebSearchInfo) r.get(0)).getTitle());
    }
    assertEquals(1, sds.searchInFiles("musica").getArrayList().size());
    // "la" y "del" son palabras vacias: no se indexan
    assertEquals(0, sds.searchInFiles("la").getArrayList().size());
    assertEquals(0, sds.searchInFiles("rock").getArrayList().size());
  }

  @Test public void unFalloAlIndexarNoDejaElIndiceBloqueado() throws Exception {
    File docs = tmp.newFolder("docs");
    // A symbolic link to a missing file makes reading it fail during indexing.
    Files.createSymbolicLink(new File(docs, "roto.txt").toPath(), new File(docs, "no-existe.txt").toPath());
    String idx = new File(tmp.getRoot(), "idx").getPath();
    SpanishDocumentSearch sds = new SpanishDocumentSearch(docs.getPath(), idx);
    // Any exception is accepted here; opening an IndexWriter with create set to false on the same
    // folder then shows that the write lock was released.
    try { sds.indexFiles(); fail(); } catch (Exception e) { }
    // El indice no queda bloqueado para escribir
    new IndexWriter(idx, new SpanishAnalyzer(), false).close();
  }
}
