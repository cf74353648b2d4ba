/*
 * Builds a Lucene index over the .html, .htm and .txt files under one directory tree and runs
 * queries against it, returning each hit's title, url and summary. indexFiles opens an IndexWriter
 * with SpanishAnalyzer, walks the tree through indexTree and the recursive indexEntry, then
 * optimizes and closes the writer. searchInFiles opens its own IndexSearcher on the same index
 * path and parses queries with the same analyzer class. The writer, reader and term enumeration
 * are instance fields shared by the walking methods rather than passed as arguments.
 */
package jfactory.util.search;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;

import jfactory.exchange.WebSearchInfo;
import jfactory.exchange.WebSearchInfoSet;
import jfactory.util.Log;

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

public class SpanishDocumentSearch{		
	private String docsPath,indexPath;
	public IndexReader reader=null;
	public IndexWriter writer=null;
	public TermEnum termEnum=null;
	public boolean pruning=false;
	
	private Log log=null;
	
	public SpanishDocumentSearch(String docsPath, String indexPath){
		this.docsPath=docsPath;
		this.indexPath=indexPath;
		log=null;
	}
	
	public void setLog(Log log){
		this.log=log;
	}
	
	/**
	 * Rebuilds the index from scratch: create is true, so the IndexWriter replaces any index
	 * already at indexPath. When a Log is set, the time spent walking the tree and the time spent
	 * optimizing are each logged in milliseconds.
	 */
	public void indexFiles() throws java.lang.Exception{
		long startTime,stopTime; 
		
		String indexDir=indexPath;
		boolean create=true;
		File docsDir=new File(docsPath);
		
		
		if(!create){		
			pruning=true;
			indexTree(docsDir,indexDir,create); 
		}
		
		writer=new IndexWriter(indexDir,new SpanishAnalyzer(),create); 
		try{
			// Lets each field take up to one million terms, so long documents are indexed well
			// past the writer's default limit.
			writer.maxFieldLength=1000000; 
		
			startTime=System.currentTimeMillis(); 
			indexTree(docsDir,indexDir,create);
			stopTime=System.currentTimeMillis(); 
		
			if(log!=null) log.writeTrace(Log.TRACE,"SpanishDocumentSearch","indexFiles","Creacion indice: "+(stopTime-startTime)+" ms");
		
			startTime=System.currentTimeMillis(); 
			writer.optimize(); 
			stopTime=System.currentTimeMillis(); 
		
			if(log!=null) log.writeTrace(Log.TRACE,"SpanishDocumentSearch","indexFiles","Optimizacion indice: "+(stopTime-startTime)+" ms");
		}finally{
			// Closing in finally releases the writer's index lock even when the walk or optimize
			// throws.
			writer.close(); 
		}
		
	}
	
	private void indexTree(File file,String indexDir,boolean create) throws Exception{

		if(!create){ 
			reader=IndexReader.open(indexDir); 
			termEnum=reader.terms(new Term("uid","")); 
			indexEntry(file); 
			if(pruning){
				// remaining uids have no matching file any more
				while((termEnum.term()!=null)&&("uid".equals(termEnum.term().field()))){
					if(log!=null) log.writeTrace(Log.DEBUG,"SpanishDocumentSearch","indexDocs","  deleting "+HTMLDocument.uid2url(termEnum.term().text())); 
					reader.delete(termEnum.term()); 
					termEnum.next(); 		
				} 		
				pruning=false; 	
			}	
			termEnum.close(); 
			reader.close(); 
		}else{ 
			indexEntry(file); 
		}
	}

	/**
	 * Visits the tree depth-first, sorting names at each level so files arrive in lexicographic
	 * order, which the uid stepping below relies on when termEnum is set.
	 */
	private void indexEntry(File file) throws java.lang.Exception{
		if(file.isDirectory()){ 
			String names[]=file.list(); 
			Arrays.sort(names);
			for(int i=0;i<names.length;i++) indexEntry(new File(file,names[i])); 
			return;
		}
		
		// Only these suffixes are indexed, and they are compared case-sensitively, so a file named
		// PAGE.HTML is skipped.
		if((file.getPath().endsWith(".html"))||
			(file.getPath().endsWith(".htm"))||
			(file.getPath().endsWith(".txt"))){
				if(termEnum != null){ 
					// walk the sorted index uids in step with the sorted files
					String uid=HTMLDocument.uid(file); 
					while((termEnum.term()!=null) && ("uid".equals(termEnum.term().field())) && (termEnum.term().text().compareTo(uid)<0)){

						if(pruning){ 
							if(log!=null) log.writeTrace(Log.DEBUG,"SpanishDocumentSearch","indexDocs","  deleting "+HTMLDocument.uid2url(termEnum.term().text())); 
							reader.delete(termEnum.term());
						} 
						
						termEnum.next(); 

					} 				
					// An equal uid means the file is already in the index, so it is not added
					// again and the enumeration moves past it; otherwise a new document is added,
					// but only when not pruning.
					if((termEnum.term() != null) && ("uid".equals(termEnum.term().field())) && (termEnum.term().text().compareTo(uid)==0)){
						termEnum.next(); 
					}else if(!pruning){ 

						Document doc=HTMLDocument.Document(file); 

						if(log!=null) log.writeTrace(Log.DEBUG,"SpanishDocumentSearch","indexDocs","  adding "+doc.get("url")); 
						writer.addDocument(doc); 	
					} 
					
				}else{ 

					Document doc=HTMLDocument.Document(file); 

					if(log!=null) log.writeTrace(Log.DEBUG,"SpanishDocumentSearch","indexDocs","  adding "+doc.get("url")); 
					writer.addDocument(doc); 	}
				
			}
		}
	
	/**
	 * Returns one WebSearchInfo per hit, in the order Hits ranks them, copying stored fields named
	 * title, url and summary, matched ignoring case. A field missing from a document leaves that
	 * property unset. A query that QueryParser cannot parse throws, and the searcher is still
	 * closed by the finally block.
	 */
	public WebSearchInfoSet searchInFiles(String queryString) throws Exception{
		
		long startTime, stopTime; 
		
		ArrayList al=new ArrayList();
		Searcher searcher=null;
		Hits hits=null;
		Enumeration vf=null;
		WebSearchInfo wsi=null;
		Document doc=null;
		Field f=null;
		
		searcher=new IndexSearcher(indexPath); 
		try{
			// Query terms without a field prefix search the contents field, using the same
			// analyzer class that the writer used.
			Query query=QueryParser.parse(queryString,"contents",new SpanishAnalyzer()); 
		
			if(log!=null) log.writeTrace(Log.TRACE,"SpanishDocumentSearch","searchInFiles","buscando \""+query.toString("contents")+"\"");
		
			startTime=System.currentTimeMillis(); 
			hits=searcher.search(query); 
			stopTime=System.currentTimeMillis(); 
		
			if(log!=null) log.writeTrace(Log.TRACE,"SpanishDocumentSearch","searchInFiles",hits.length()+" documentos encontrados ("+(stopTime-startTime)+" ms)");
		
			for(int i=0; i<hits.length(); i++){ 
				doc=hits.doc(i); 
				vf=doc.fields();
				wsi=new WebSearchInfo();
				while(vf.hasMoreElements()){
					f=((Field)vf.nextElement());
					if("title".equalsIgnoreCase(f.name())) wsi.setTitle(f.stringValue());
					else if("url".equalsIgnoreCase(f.name())) wsi.setUrl(f.stringValue());
					else if("summary".equalsIgnoreCase(f.name())) wsi.setSummary(f.stringValue());
				}
				al.add(wsi);
			} 
		}finally{
			searcher.close();
		}
		
		return new WebSearchInfoSet(al);
	}
}
