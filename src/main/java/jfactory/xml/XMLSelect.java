/*
 * Static helpers that run XPath expressions through Xalan's XPathAPI on a DOM node and return node
 * iterators or raw XObjects, or read the result as a string, number or date. The Document
 * overloads start from the root element. selectNodes and getXObject catch and log XPath exceptions
 * and return null instead. main is a manual run that parses a sample file and logs a few
 * selections.
 */
package jfactory.xml;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jfactory.util.JFactoryException;
import jfactory.util.Log;
import jfactory.util.LogFactory;
import jfactory.util.Propiedades;
import jfactory.util.Text;

import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XNodeSet;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;

public class XMLSelect{

	/**
	 * Configures a log through properties, parses the sample file with a namespace-aware builder,
	 * then logs child nodes of the first declaracion element and the nif and xif text of the
	 * interviniente whose tipo is Presentador.
	 */
	public static void main(String[] args){
		
		Propiedades properties=new Propiedades(); 
		properties.putString("jfactory.util.Log.class","jfactory.util.DummieLog"); 
		properties.putString("jfactory.util.Log.nivelTraza","30"); 
		properties.putString("jfactory.util.Log.mostrarFecha","false"); 
		properties.putString("jfactory.util.Log.mostrarNivel","false"); 
		properties.putString("jfactory.util.Log.mostrarThread","false"); 
		properties.putString("jfactory.util.Log.mostrarSessionId","false"); 
		properties.putString("jfactory.util.Log.mostrarAplicacion","false"); 
		properties.putString("jfactory.util.Log.mostrarMetodo","false"); 
		Log log=new LogFactory(properties).createLog(); 

		String filename="../../../pruebas/modelo600.xml",
			   xPath="declaracion[1]",
			   string="0";

		try{
			DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			DocumentBuilder db=dbf.newDocumentBuilder();
			Document doc=db.parse(new InputSource(filename));
			Node elem=XMLSelect.selectNodes(log,doc.getDocumentElement(),"declaracion[1]").nextNode();
log.writeTrace(Log.DEBUG,"XMLSelect","main","declaracion="+elem);
			Node child=XMLSelect.selectNodes(log,elem,"Liquidacion").nextNode();
log.writeTrace(Log.DEBUG,"XMLSelect","main","liquidacion="+child);
			child=XMLSelect.selectNodes(log,elem,"Ingreso").nextNode();
log.writeTrace(Log.DEBUG,"XMLSelect","main","ingreso="+child);
			child=XMLSelect.selectNodes(log,elem,"Detalle").nextNode();
log.writeTrace(Log.DEBUG,"XMLSelect","main","detalle="+child);
			child=XMLSelect.selectNodes(log,doc.getDocumentElement(),"declaracion/lista_intervinientes/interviniente[@tipo=\"Presentador\"]").nextNode();
log.writeTrace(Log.DEBUG,"XMLSelect","main","presentador="+child);
			string=XMLSelect.getString(log,doc.getDocumentElement(),"declaracion/lista_intervinientes/interviniente[@tipo=\"Presentador\"]/nif/text()");
log.writeTrace(Log.DEBUG,"XMLSelect","main","codigo="+string);
			string=XMLSelect.getString(log,doc.getDocumentElement(),"declaracion/lista_intervinientes/interviniente[@tipo=\"Presentador\"]/xif/text()");
log.writeTrace(Log.DEBUG,"XMLSelect","main","codigo="+string);
		}catch(Exception e){
			if(log!=null) log.writeTrace(Log.ERROR,"XMLSelect","main","Capturada excepción: "+JFactoryException.getStackTrace(e));
		}

	}
	
	public static NodeIterator selectNodes(Log log,Node node,String xPath){
		if(log!=null) log.writeTrace(Log.TRACE,"XMLSelect","selectNodes","xPath="+xPath);

		NodeIterator result=null;
		try{
			result=XPathAPI.selectNodeIterator(node,xPath); 	
		}catch(Exception e){
			if(log!=null) log.writeTrace(Log.ERROR,"XMLSelect","select","Capturada excepción: "+JFactoryException.getStackTrace(e));
		}
					
		return result;
	}

	/**
	 * The root element is the context node, so relative paths name its children, not the root
	 * itself.
	 */
	public static NodeIterator selectNodes(Log log,Document document,String xPath){
		return selectNodes(log,document.getDocumentElement(),xPath);
	}
	
	/**
	 * Consumes the iterator: afterwards nextNode returns null, so walking the nodes again needs a
	 * fresh selectNodes result.
	 */
	public static void logNodes(Log log,NodeIterator nl){
		Node node=null;
		int count=0;
		
		for(node=nl.nextNode(); node != null; node=nl.nextNode()){

			if(log!=null) log.writeTrace(Log.DEBUG,"XMLSelect","logNodes","  node.toString()="+node.toString()); 
			
			count++;
		}
		if(log!=null) log.writeTrace(Log.DEBUG,"XMLSelect","logNodes",count+" match(es)");

	}
	
	public static XObject getXObject(Log log,Node node,String xPath){
		XObject result=null;
	
		try{
			result=XPathAPI.eval(node,xPath); 			
			// Caching lets a node-set result be read more than once instead of being used up by
			// the first pass.
			if(result instanceof XNodeSet) ((XNodeSet)result).setShouldCacheNodes(true);
		}catch(Exception e){
			if(log!=null) log.writeTrace(Log.ERROR,"XMLSelect","getXObject","Capturada excepción: "+JFactoryException.getStackTrace(e));
		}
		if(log!=null) log.writeTrace(Log.TRACE,"XMLSelect","getXObject","xPath="+xPath+" -> ["+result+"]"); 
		
		return result;
	}
	
	
	public static XObject getXObject(Log log,Document document,String xPath){
		return getXObject(log,document.getDocumentElement(),xPath);
	}
	
	/**
	 * For a node set, str() gives the string value of its first node in document order, or an
	 * empty string when no node matched.
	 */
	public static String getString(Log log,Node node,String xPath){
		return getXObject(log,node,xPath).str();
	}
	
	public static String getString(Log log,Document document,String xPath){
		return getXObject(log,document.getDocumentElement(),xPath).str();
	}
	
	/**
	 * Reads numbers written with dots for thousands and a comma for decimals: if
	 * Text.replaceAllSubstring removes every dot, 1.234,56 becomes 1234,56 and then 1234.56. Empty
	 * text gives 0, and other text that does not parse throws NumberFormatException.
	 */
	public static double getDouble(Log log,Node node,String xPath) throws Exception{
		String string=getString(log,node,xPath);
		if(string!=null && !"".equals(string)){
			string=Text.replaceAllSubstring(string,".","",true,0);
			string=string.replace(',','.');
			return Double.parseDouble(string);
		}else return 0D;
	}
	
	/**
	 * Uses the same cleanup as getDouble, but a decimal such as 12,5 becomes 12.5, which
	 * Integer.parseInt rejects with NumberFormatException. Empty text gives 0.
	 */
	public static int getInteger(Log log,Node node,String xPath) throws Exception{
		String string=getString(log,node,xPath);
		if(string!=null && !"".equals(string)){
			string=Text.replaceAllSubstring(string,".","",true,0);
			string=string.replace(',','.');
			return Integer.parseInt(string);
		}else return 0;
	}
	
	/**
	 * Empty text returns null rather than a date; text that does not match the pattern makes
	 * sdf.parse throw ParseException.
	 */
	public static Date getDate(Log log,Node node,String xPath,SimpleDateFormat sdf) throws Exception{
		String string=getString(log,node,xPath);
		if(string!=null && !"".equals(string)){
			return sdf.parse(string);
		}else return null;
	}

}
