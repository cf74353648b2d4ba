package jfactory.exchange;

import java.io.Serializable;
import java.io.StringReader;
import java.net.URLDecoder;
import java.net.URLEncoder;

import jfactory.xml.DOMParser;
import jfactory.xml.XMLTextWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Outcome of a task: an error flag, a subCode, a message and an error page.
 */
public class ResultInfo implements Serializable {
	/**
	 * Define su estado de aplicación.
	 */
	private boolean error;
	/**
	 * Define el código SubCode en caso de error, informativo en caso de sus casos.
	 */
	private String subCode;
	/**
	 * Campo a utilizar como mensaje de error o de información.
	 */
	private String message;
	/**
	 * Página de error destino en caso de haber error.
	 */
	private String errorPage;

	/**
	 * Constructor para información de tipo normal.
	 */
	public ResultInfo() {
		// By default the result reports no error.
		this(false, null, null);
	}

	/**
	 * Constructor para información de tipo normal o error.
	 * @param errorI   Indicación de error o no.
	 */
	public ResultInfo(boolean errorI) {
		this(errorI, null, null);
	}

	/**
	 * Constructor de error para definir un Código de error.
	 * @param subCodeI   Código de error o información.
	 */
	public ResultInfo(String subCodeI) {
		// Passing only a subCode always marks the result as an error.
		this(true, subCodeI, null);
	}

	/**
	 * Constructor general.
	 * @param errorI     Indicación de error o no.
	 * @param subCodeI   Código de error o información.
	 * @param messageI   Mensaje de error o información.
	 */
	public ResultInfo(boolean errorI, String subCodeI, String messageI) {
		error = errorI;
		subCode = subCodeI;
		message = messageI;
	}

	/**
	 * Define el estado de la tarea.
	 * @param errorI    true indica error, y por tanto puede contener un código en el campo subCode y/o un mensaje en el campo message.
	 */
	public void setError(boolean errorI) {
		error = errorI;
	}

	/**
	 * Obtiene el valor del campo Error, indicativo de haber ocurrido algún error o no en la tarea.
	 * @return  boolean: valor del campo Error.
	 */
	public boolean getError() {
		return error;
	}

	/**
	 * Define el código de error o código de objetivo realizado.
	 * @param subCodeI   String con el valor o código definido el error o en el contenido.
	 */
	public void setSubCode(String subCodeI) {
		subCode = subCodeI;
	}

	/**
	 * Obtiene el campo definido por el MC o el Delegate a fin de detallar el resultado de la tarea,
	 * especialmente útil cuando la tarea se ha realizado con error a fin de interpretar su contenido.
	 * @return   String: Contenido del campo SubCode.
	 */
	public String getSubCode() {
		return subCode;
	}

	/**
	 * Define el texto descriptivo del resultado de la tarea.
	 * @param messageI    String con el mensaje descriptivo del resultado de la tarea.
	 */
	public void setMessage(String messageI) {
		message = messageI;
	}

	/**
	 * Recupera el texto definido como mensaje de la tarea.
	 * @return   String con valor del contenido del campo message.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Define la página destino de error.
	 * @param errorPageI   String con el path de la página de error en el WSC cuando lo hubiere.
	 */
	public void setErrorPage(String errorPageI) {
		errorPage = errorPageI;
	}

	/**
	 * Obtiene la página de error definida en el campo errorPage.
	 * @return   String: el contenido del campo errorPage.
	 */
	public String getErrorPage() {
		return errorPage;
	}

	/**
	 * Obtiene el contenido del objeto ResultInfo representado textualmente.
	 * @return  String con el contenido del objeto.
	 */
	public String toString() {
		if (error) {
			// errorPage appears only when error is true.
			return "Error: SubCode='" + subCode + "'; " + "Message='" + message + "'; " + "ErrorPage='" + errorPage + "'.";
		} else {
			return "No Error: SubCode='" + subCode + "'; " + "Message='" + message + "'.";
		}
	}

	/**
	 * Genera un XML del contenido del objeto.
	 * Al mensaje y a la página de error se les aplica URLEncoder.
	 * @return  String con el resultado del XML.
	 */
	public String toXML() {
		// subCode is written as is, without escaping. Message and ErrorPage are URL-encoded with
		// the platform default charset, so spaces become '+'. fromXML decodes them the same way.
		StringBuffer req = new StringBuffer();

		req.append("<ResultInfo>");

		if (error)
			req.append("<error>true</error>");
		else
			req.append("<error>false</error>");

		if (subCode != null)
			req.append("<SubCode>").append(subCode).append("</SubCode>");

		if (message != null)
			req.append("<Message>").append(URLEncoder.encode(message)).append("</Message>");

		if (errorPage != null)
			req.append("<ErrorPage>").append(URLEncoder.encode(errorPage)).append("</ErrorPage>");

		req.append("</ResultInfo>");

		return req.toString();
	}

	/**
	 * Genera un XML del contenido del objeto.
	 * El mensaje se escribe como CDATA.
	 * @return  String con el resultado del XML.
	 */
	public String toPlainXML() {
		// fromXML URL-decodes Message and ErrorPage, so text produced here also passes through
		// URLDecoder when read back.
		StringBuffer req = new StringBuffer();

		req.append("<ResultInfo>");

		if (error)
			req.append("<error>true</error>");
		else
			req.append("<error>false</error>");

		if (subCode != null)
			req.append("<SubCode>").append(subCode).append("</SubCode>");

		if (message != null)
			req.append("<Message>").append("<![CDATA[").append(message).append("]]>").append("</Message>");

		if (errorPage != null)
			req.append("<ErrorPage>").append(XMLTextWriter.escapeText(errorPage)).append("</ErrorPage>");

		req.append("</ResultInfo>");

		return req.toString();
	}

	/**
	 * Carga el contenido del objeto a partir del XML dado.
	 * @param xml  String con el XML.
	 */
	public void fromXML(String xml) throws Exception {
		// Reads only the first ResultInfo element. Any missing or empty tag leaves its field
		// unchanged, so values set before the call remain.
		DOMParser sp = new DOMParser();
		sp.parse(new InputSource(new StringReader(xml)));

		Document document = sp.getDocument();
		NodeList nodeList = document.getElementsByTagName("ResultInfo");

		org.w3c.dom.Element element = (org.w3c.dom.Element)nodeList.item(0);
		if (element != null) {
			String item = null;
			Node node = null;
			NodeList nodeItemList = null;

			nodeItemList = element.getElementsByTagName("error");
			if (nodeItemList != null) {
				node = nodeItemList.item(0);
				if (node != null) {
					// Only the last child node is read, so content split across several nodes
					// keeps only its final part.
					Node textNode = node.getLastChild();
					if (textNode != null) {
						item = textNode.getNodeValue();
						// Any text other than "true", in any letter case, gives false.
						error = Boolean.valueOf(item).booleanValue();
					}
				}
			}

			nodeItemList = element.getElementsByTagName("SubCode");
			if (nodeItemList != null) {
				node = nodeItemList.item(0);
				if (node != null) {
					Node textNode = node.getLastChild();
					if (textNode != null) {
						item = textNode.getNodeValue();
						subCode = item;
					}
				}
			}

			nodeItemList = element.getElementsByTagName("Message");
			if (nodeItemList != null) {
				node = nodeItemList.item(0);
				if (node != null) {
					Node textNode = node.getLastChild();
					if (textNode != null) {
						item = textNode.getNodeValue();
						message = URLDecoder.decode(item);
					}
				}
			}

			nodeItemList = element.getElementsByTagName("ErrorPage");
			if (nodeItemList != null) {
				node = nodeItemList.item(0);
				if (node != null) {
					Node textNode = node.getLastChild();
					if (textNode != null) {
						item = textNode.getNodeValue();
						errorPage = URLDecoder.decode(item);
					}
				}
			}
		}
	}
}
