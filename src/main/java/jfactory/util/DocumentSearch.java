package jfactory.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;

import jfactory.exchange.WebSearchInfo;
import jfactory.exchange.WebSearchInfoSet;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.demo.HTMLDocument;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.util.Arrays;

/** This class is used to index the files in a given directory and to perform
 * two categories of function: create an index and perform a search using this index.
 */
public class DocumentSearch {

    //------------------ Atributos
    private String sourcePath;  ///< Path de los ficheros a indexar
    private String indexPath;   ///< Path del indice
    /** IndexReader en uso */
    public IndexReader indexReader = null;
    /** IndexWriter en uso */
    public IndexWriter indexWriter = null;
    /** TermEnum en uso */
    public TermEnum termEnum  = null;
    /** booleano que indica si se esta borrando */
    public boolean deleting = false; // are we deleting?

    private Log log;
//------------------


  // ----------------------- Setters Getters
  /** Use setLog to use own logging.
  * @param alog objeto alog que permitirá loggear
  */
    public void setLog(Log alog) {
        this.log = alog;
    }
  //------------------------



//------------------------ Constructores

  /** Este es el constructor a usar.
  * @param pRutaOrigen es el path de los ficheros a indexar
  * @param pIndice es el path donde se va a crear el indice
  */
  public DocumentSearch(String pRutaOrigen, String pIndice) {
    this.sourcePath = pRutaOrigen;
    this.indexPath = pIndice;
    log = null;
  }
//------------------------


  //--------------------------- Metodos Principales


  /** Creates a lucene Index for each of the files stored in a given directory tree.
   * @throws Exception cualquier error que se produzca durante el proceso, ej. acceso a la BD del indice
   */
  public void indexFiles() throws Exception  {
    // Path completo del Indice
    String indice = this.indexPath;
    // create is always true, so the incremental block below never runs from here and each call
    // rebuilds the index from scratch.
    boolean create = true;

    File docDir = new File(this.sourcePath);

    if (!create) {
      deleting = true;    // incremental update
      this.updateIndex(docDir, indice, create);
    }

    // With create true, the writer overwrites any index already stored at indice.
    indexWriter = new IndexWriter(indice, new StandardAnalyzer(), create);
    try {
      // Raises the per-field token limit so long files are indexed in full.
      indexWriter.maxFieldLength = 1000000;

      long start = System.currentTimeMillis();

      this.updateIndex(docDir, indice, create);

      long end = System.currentTimeMillis();
      if (this.log != null) {
        this.log.writeTrace(Log.TRAZA, "DocumentSearch", "indexFiles", "Creacion indice: " + (end-start) + " ms");
      }

      start = System.currentTimeMillis();
      indexWriter.optimize();
      end = System.currentTimeMillis();

      if (this.log != null) {
        this.log.writeTrace(Log.TRAZA, "DocumentSearch", "indexFiles", "Optimizacion indice: " + (end-start) + " ms");
      }
    } finally {
      // Closes the writer even when indexing or optimize throws.
      indexWriter.close();
    }
  }


  /**
   * In incremental mode, the sorted "uid" terms are walked in step with the sorted file walk. An
   * index must already exist at path.
   */
  private void updateIndex(File file, String path, boolean create) throws Exception {
    if (!create) {     // incrementally update
      indexReader = IndexReader.open(path);  // open existing index
      // The empty text sorts before every uid, so the enumeration starts at the first "uid" term.
      termEnum = indexReader.terms(new Term("uid", "")); // init uid iterator
      this.indexFile(file);
      if (deleting) {  // delete rest of stale docs
        // Any uid left after the file walk has no matching file and is removed.
        while (termEnum.term() != null && "uid".equals(termEnum.term().field()))  {
          if (this.log != null) {
            this.log.writeTrace(Log.DEBUG, "DocumentSearch", "indexDocs", "  deleting " + HTMLDocument.uid2url(termEnum.term().text()));
          }
          indexReader.delete(termEnum.term());
          termEnum.next();
        }
        deleting = false;
      }
      termEnum.close();
      indexReader.close();
    } else {      // don't have exisiting
      this.indexFile(file);
    }
  }

  private void indexFile(File file) throws Exception  {
    if (file.isDirectory()) {
      String[] files = file.list();
      // Sorting the names keeps the traversal in uid order, which the merge against termEnum
      // depends on.
      Arrays.sort(files);
      for (int i = 0; i < files.length; i++) {
        this.indexFile(new File(file, files[i]));
      }
    }
    else if (file.getPath().endsWith(".html") || file.getPath().endsWith(".htm") || file.getPath().endsWith(".txt")) {
      if (termEnum != null) {
        String uid = HTMLDocument.uid(file);
        // Index uids that sort before this file's uid belong to files that no longer exist. They
        // are deleted while deleting and passed over otherwise.
        while (termEnum.term() != null && "uid".equals(termEnum.term().field())
               && termEnum.term().text().compareTo(uid) < 0) {
          if (deleting) {
            if (this.log != null) {
              this.log.writeTrace(Log.DEBUG, "DocumentSearch", "indexDocs", "  deleting " + HTMLDocument.uid2url(termEnum.term().text()));
            }
            indexReader.delete(termEnum.term());
          }
          termEnum.next();
        }
        if (termEnum.term() != null && "uid".equals(termEnum.term().field())
            && termEnum.term().text().compareTo(uid) == 0) {
          // An equal uid means the indexed copy is current. It is kept, and the enumeration moves
          // on.
          termEnum.next();     // keep matching docs
        }
        else if (!deleting) {  // add new docs
          Document doc = HTMLDocument.Document(file);
          if (this.log != null) {
            this.log.writeTrace(Log.DEBUG, "DocumentSearch", "indexDocs", "  adding " + doc.get("url"));
          }
          indexWriter.addDocument(doc);
        }
      } else {
        Document doc = HTMLDocument.Document(file);
        if (this.log != null) {
          this.log.writeTrace(Log.DEBUG, "DocumentSearch", "indexDocs", "  adding " + doc.get("url"));
        }
        indexWriter.addDocument(doc);
      }
    }
  }

  /** Search the index for a given string query. Then convert the search results to
   * the WebExchange format before resending them to the caller.
   * @param pQuery Query de lucene a resolver
   * @throws Exception cualquier error que se produzca durante el proceso, ej. acceso a la BD del indice
   * @return un WebSearchInfoSet con los resultados encontrados
  */
  public WebSearchInfoSet searchInFiles(String pQuery) throws Exception {
    ArrayList salida = new ArrayList();
    Searcher busqueda = new IndexSearcher(this.indexPath);
    try {
      // Unqualified terms search "contents" with the same analyzer used for indexing, so query
      // tokens match indexed tokens.
      Query query = QueryParser.parse(pQuery,"contents",new StandardAnalyzer());

      if (this.log != null) {
        this.log.writeTrace(Log.TRAZA, "DocumentSearch", "searchInFiles", "buscando \"" + query.toString("contents") + "\"");
      }
      long start = System.currentTimeMillis();
      Hits hits = busqueda.search(query);
      long end = System.currentTimeMillis();
      if (this.log != null) {
        this.log.writeTrace(Log.TRAZA, "DocumentSearch", "searchInFiles", hits.length() + " documentos encontrados (" + (end-start) + " ms)");
      }
      for (int i = 0; i < hits.length(); i++) {
        Document doc = hits.doc(i);
        Enumeration lCampos = doc.fields();
        WebSearchInfo webInfo = new WebSearchInfo();
        while (lCampos.hasMoreElements()) {
          Field campo = (Field) lCampos.nextElement();
          // Only title, url and summary are copied. A field missing from the document leaves that
          // property unset.
          if ("title".equalsIgnoreCase(campo.name())) {
            webInfo.setTitle(campo.stringValue());
            }
          else if ("url".equalsIgnoreCase(campo.name())) {
            webInfo.setUrl(campo.stringValue());
            }
          else if ("summary".equalsIgnoreCase(campo.name())) {
            webInfo.setSummary(campo.stringValue());
            }
        }
        salida.add(webInfo);
      }
    } finally {
      // The searcher is closed even when query parsing or retrieval throws.
      busqueda.close();
    }
    return (new WebSearchInfoSet(salida));
  }
}
