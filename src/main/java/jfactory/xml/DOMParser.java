/*
 * Gives callers a single DOM parser type that delegates to the IBM parser when
 * PortableContext.runningInWas35 is set, and to Xerces otherwise. Only the parser picked at
 * construction is created, and each call re-reads the same flag to reach it. getDocument returns
 * the tree from the last parse on this instance.
 */
package jfactory.xml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jfactory.ejb.PortableContext;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class DOMParser{
	private com.ibm.xml.parsers.DOMParser ibmParser=null;
	private org.apache.xerces.parsers.DOMParser xercesParser=null;
	
	public DOMParser(){
		super();
		if(PortableContext.runningInWas35) ibmParser=new com.ibm.xml.parsers.DOMParser();
		else xercesParser=new org.apache.xerces.parsers.DOMParser();
	}	
	
	public Document getDocument(){
		Document doc=null;
		if(PortableContext.runningInWas35){
			doc=ibmParser.getDocument();
		}else{
			doc=xercesParser.getDocument();
		}
		return doc;
	}	

	public void parse(InputSource is) throws IOException, SAXException{
		if(PortableContext.runningInWas35){
			ibmParser.parse(is);
		}else{
			xercesParser.parse(is);
		}
	}

	public void parse(File f) throws IOException, SAXException{
		parse(new InputSource(new BufferedInputStream(new FileInputStream(f))));
	}

	public void parse(InputStream is) throws IOException, SAXException{
		parse(new InputSource(is));
	}

	/**
	 * The string is opened as a file path, not parsed as XML text.
	 */
	public void parse(String str) throws IOException, SAXException{
		parse(new InputSource(new BufferedInputStream(new FileInputStream(str))));
	}

}
