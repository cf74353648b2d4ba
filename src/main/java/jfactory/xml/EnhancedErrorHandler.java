/*
 * SAX error handler that logs each warning, error and fatal error with its file name, line and
 * column. It also records whether any error made the document invalid or not well-formed. The
 * flags only move from true to false, so reset must be called before reusing one handler for
 * another parse.
 */
package jfactory.xml;

import jfactory.util.Log;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

public class EnhancedErrorHandler implements ErrorHandler{
	private boolean valid=true;
	private boolean wellFormed=true;
	private Log log;

	public EnhancedErrorHandler(Log log){
		super();
		this.log=log;
	}

	public void warning(SAXParseException exception){
		if(log!=null) log.writeTrace(Log.TRACE,this,"warning","[WARNING]     "+formatLocation(exception)+": "+exception.getMessage());
	}

	public void error(SAXParseException exception){
		if(log!=null) log.writeTrace(Log.TRACE,this,"error","[ERROR]       "+formatLocation(exception)+": "+exception.getMessage());
		valid=false;
	}

	public void fatalError(SAXParseException exception){
		if(log!=null) log.writeTrace(Log.TRACE,this,"fatalError","[FATAL ERROR] "+formatLocation(exception)+": "+exception.getMessage());
		valid=false;
		wellFormed=false;
	}

	private String formatLocation(SAXParseException e){
		StringBuffer result=new StringBuffer();
		String systemId=e.getSystemId();
		if(systemId!=null){
			int index=systemId.lastIndexOf('/');
			if(index != -1) systemId=systemId.substring(index + 1);
			result.append(systemId);
		}
		result.append(" Línea ");
		result.append(e.getLineNumber());
		result.append(", Columna ");
		result.append(e.getColumnNumber());
		return result.toString();
	}


	public void reset(){
		valid=true;
		wellFormed=true;
	}


	public boolean isValid(){
		return valid;
	}

	public boolean isWellFormed(){
		return wellFormed;
	}
}
