/*
 * Stand-in for com.ibm.xml.parsers.DOMParser (IBM XML4J, shipped with WebSphere 3.5, not served
 * by any registry). It has only the members jfactory.xml.DOMParser calls and hands the work to Xerces.
 */
package com.ibm.xml.parsers;

import java.io.IOException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOMParser {

	private final org.apache.xerces.parsers.DOMParser parser = new org.apache.xerces.parsers.DOMParser();

	public void parse(InputSource is) throws IOException, SAXException {
		parser.parse(is);
	}

	public Document getDocument() {
		return parser.getDocument();
	}
}
