/*
 * Turns Java values and the contents of an HTTP request into a small tag-based text format and
 * rebuilds them again, using plain string searches rather than an XML parser. objectToXML wraps
 * each value as a jfVal node holding its URL-encoded class name and a payload chosen by type,
 * recursing into lists and object arrays. xmlToObject reads the class name back and rebuilds the
 * value, splitting nested nodes by pairing jfVal tags. requestToXML uses objectToXML for each
 * session attribute, parameter and request attribute, and xmlToRequest uses xmlToObject to put
 * each entry back as a request attribute.
 */
package jfactory.xml;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jfactory.exchange.InfoAccessor;
import jfactory.exchange.InfoSetAccessorPlus;
import jfactory.exchange.ResultInfo;
import jfactory.jbean.BaseJBean;
import jfactory.util.BASE64Decoder;
import jfactory.util.BASE64Encoder;

/**
 * Métodos para serializar y recuperar en XML una instancia de un objeto
 */
public final class XMLSerializer
{

    /**
     * Written as the version attribute of the jfRequest root element.
     */
    private static final String VERSION = "1.0.3";
    /**
     * Marker for a null value; like the next one it is self-closing and carries an attribute, so
     * the readers tell it apart from a full node by the "<jfVal " prefix with a space instead of
     * "<jfVal>".
     */
    private static final String NULL_VALUE_XML = "<jfVal isNull=\"true\"/>";
    /**
     * Marker for a value objectToXML refuses to serialize; entries producing it are left out of
     * requestToXML output and skipped as values on reading.
     */
    private static final String NOT_SERIALIZED_XML = "<jfVal serialized=\"false\"/>";


    /**
     * Serializa en un xml los atributos de session, los parámetros y los atributos del request.
     */
    public static String requestToXML(HttpServletRequest request)
    {
        // A null request yields null rather than an empty jfRequest document.
        if (request == null)
            return null;

        StringBuffer resultados = new StringBuffer(1024 * 10);
        resultados.append("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>");
        resultados.append("<jfRequest version=\"").append(VERSION).append("\">");

        //..........................
        //inserta los atributos de session

        HttpSession session = request.getSession(false);
        // getSession(false) does not create a session, so with none the jfSession element is left
        // out altogether instead of being written empty.
        if (session != null)
        {
            resultados.append("<jfSession>");

            for (Enumeration e = session.getAttributeNames(); e.hasMoreElements(); )
            {
                // Each entry is built in its own buffer and appended to the result only once its
                // value is known to be serializable; otherwise the half-written jfAttr is dropped.
                StringBuffer salida = new StringBuffer(2048);

                String nombre = (String) e.nextElement();
                salida.append("<jfAttr>");
                // The name is URL-encoded so that markup characters in it cannot form the tags
                // xmlToRequest searches for.
                salida.append("<jfName>").append(URLEncoder.encode(nombre)).append("</jfName>");

                //preselecciona los atributos que no nos interesan
                if ((!nombre.startsWith("java.")) && (!nombre.startsWith("javax.")))
                {
                    Object objeto = session.getAttribute(nombre);
                    // objectToXML runs once here to test for the not-serialized marker and again
                    // to append; entries whose names start with java. or javax. never reach this
                    // point and are dropped as well.
                    if (!NOT_SERIALIZED_XML.equals(objectToXML(objeto).toString()))
                    {
                        salida.append(objectToXML(objeto));

                        //cierra el objeto y lo añade al resultado
                        salida.append("</jfAttr>");
                        resultados.append(salida);
                    }
                }
            }

            resultados.append("</jfSession>");
        }

        //..........................
        //inserta los parametros

        resultados.append("<jfParams>");

        for (Enumeration e = request.getParameterNames(); e.hasMoreElements(); )
        {
            StringBuffer salida = new StringBuffer(2048);

            String nombre = (String) e.nextElement();
            salida.append("<jfAttr>");
            salida.append("<jfName>").append(URLEncoder.encode(nombre)).append("</jfName>");

            //preselecciona los atributos que no nos interesan
            if ((!nombre.startsWith("java.")) && (!nombre.startsWith("javax.")))
            {
                //los parámetros con varios valores se guardan como array
                String[] valores = request.getParameterValues(nombre);
                // Example: for a=1&a=2 the value is the String[] {"1","2"}, serialized with a
                // jfSize; for b=3 it is the single String "3".
                Object objeto = (valores != null && valores.length > 1) ? valores : request.getParameter(nombre);
                if (!NOT_SERIALIZED_XML.equals(objectToXML(objeto).toString()))
                {
                    salida.append(objectToXML(objeto));

                    salida.append("</jfAttr>");
                    resultados.append(salida);
                }
            }
        }

        resultados.append("</jfParams>");

        //..........................
        //inserta los atributos del request


        resultados.append("<jfAttributes>");

        // Request attributes come last, so on reading they are applied after session attributes
        // and parameters.
        for (Enumeration e = request.getAttributeNames(); e.hasMoreElements(); )
        {
            StringBuffer salida = new StringBuffer(2048);

            String nombre = (String) e.nextElement();
            salida.append("<jfAttr>");
            salida.append("<jfName>").append(URLEncoder.encode(nombre)).append("</jfName>");

            if ((!nombre.startsWith("java.")) && (!nombre.startsWith("javax.")))
            {
                Object objeto = request.getAttribute(nombre);
                if (!NOT_SERIALIZED_XML.equals(objectToXML(objeto).toString()))
                {
                    salida.append(objectToXML(objeto));

                    salida.append("</jfAttr>");
                    resultados.append(salida);
                }
            }
        }

        resultados.append("</jfAttributes>");

        resultados.append("</jfRequest>");

        return resultados.toString();
    }


    /**
     * Recupera de un xml con estructura jfRequest los atributos de session, los parámetros y los atributos,
     * y los añade como atributos al request.
     */
    public static void xmlToRequest(String aXML, HttpServletRequest request)
    {
        // Null input changes nothing; a null request is still parsed but nothing is set on it.
        if (aXML == null)
            return;

        //recoger el inicio y el final de los atributos de la session
        int jfSessionInicio = aXML.indexOf("<jfSession>") + 11;
        // The + 11 on the start skips the 11-character "<jfSession>" tag; a section is kept only
        // when its closing tag lies after that point, and the same pattern is used with 10 for
        // "<jfParams>" and 14 for "<jfAttributes>".
        int jfSessionFin = aXML.indexOf("</jfSession>");

        String jfSession = null;
        if (jfSessionInicio >= 0 && jfSessionFin > jfSessionInicio)
            jfSession = aXML.substring(jfSessionInicio, jfSessionFin);

        //recoger el inicio y el final de los atributos de los parámetros
        int jfParamsInicio = aXML.indexOf("<jfParams>") + 10;
        int jfParamsFin = aXML.indexOf("</jfParams>");

        String jfParams = null;
        if (jfParamsInicio >= 0 && jfParamsFin > jfParamsInicio)
            jfParams = aXML.substring(jfParamsInicio, jfParamsFin);

        //recoger el inicio y el final de los atributos del request
        int jfAttrInicio = aXML.indexOf("<jfAttributes>") + 14;
        int jfAttrFin = aXML.indexOf("</jfAttributes>");

        String jfAttributes = null;
        if (jfAttrInicio >= 0 && jfAttrFin > jfAttrInicio)
            jfAttributes = aXML.substring(jfAttrInicio, jfAttrFin);

        //..................................
        //añadir atributos de session al request

        if (jfSession != null)
        {
            // Each pass reads one jfAttr: the name lies between the next "<jfName>" (8 chars) and
            // "</jfName>" (9 chars) at or after posInic, and the value runs from just past
            // "</jfName>" to the next "</jfAttr>", where posInic then stays so the next search
            // starts beyond this entry. Example: in "<jfAttr><jfName>a</jfName>V</jfAttr>" the
            // name starts at 16, "</jfName>" is at 17 and the value V starts at 26.
            int posInic = 0;
            while (posInic >= 0 && jfSession.indexOf("<jfAttr>", posInic) >= 0)
            {
                int posNombre = jfSession.indexOf("<jfName>", posInic) + 8;
                int posFin = jfSession.indexOf("</jfName>", posInic);
                String nombre = URLDecoder.decode(jfSession.substring(posNombre, posFin));

                posInic = jfSession.indexOf("</jfAttr>", posInic + 1);
                String valor = jfSession.substring(posFin + 9, posInic);

                // A value that rebuilds to null, such as the null marker, is not set on the
                // request.
                if (!NOT_SERIALIZED_XML.equals(valor))
                {
                    Object objeto = xmlToObject(valor);
                    if (request != null && objeto != null)
                        request.setAttribute(nombre, objeto);
                }
            }
        }

        //..................................
        //añadir los parámetros al request

        if (jfParams != null)
        {
            // Parameters come back as request attributes, not as parameters: a String for a single
            // value or a String[] for several, replacing any session entry of the same name set
            // just before.
            int posInic = 0;
            while (posInic >= 0 && jfParams.indexOf("<jfAttr>", posInic) >= 0)
            {
                int posNombre = jfParams.indexOf("<jfName>", posInic) + 8;
                int posFin = jfParams.indexOf("</jfName>", posInic);
                String nombre = URLDecoder.decode(jfParams.substring(posNombre, posFin));

                posInic = jfParams.indexOf("</jfAttr>", posInic + 1);
                String valor = jfParams.substring(posFin + 9, posInic);

                if (!NOT_SERIALIZED_XML.equals(valor))
                {
                    Object objeto = xmlToObject(valor);
                    if (request != null && objeto != null)
                        request.setAttribute(nombre, objeto);
                }
            }
        }

        //..................................
        //añadir atributos al request

        if (jfAttributes != null)
        {
            // Applied last, so these replace session entries and parameters with the same name.
            int posInic = 0;
            while (posInic >= 0 && jfAttributes.indexOf("<jfAttr>", posInic) >= 0)
            {
                int posNombre = jfAttributes.indexOf("<jfName>", posInic) + 8;
                int posFin = jfAttributes.indexOf("</jfName>", posInic);
                String nombre = URLDecoder.decode(jfAttributes.substring(posNombre, posFin));

                posInic = jfAttributes.indexOf("</jfAttr>", posInic + 1);
                String valor = jfAttributes.substring(posFin + 9, posInic);

                if (!NOT_SERIALIZED_XML.equals(valor))
                {
                    Object objeto = xmlToObject(valor);
                    if (request != null && objeto != null)
                        request.setAttribute(nombre, objeto);
                }
            }
        }
    }


    /**
     * Serializa un objeto java a formato xml.
     *
     * @param objeto El objeto java a serializar
     */
    public static StringBuffer objectToXML(Object objeto)
    {
        //null values
        if (objeto == null)
            return new StringBuffer(NULL_VALUE_XML);

        String clase = objeto.getClass().getName();
        // The JBean test uses both the BaseJBean type and the class name suffix, so a class named
        // with a JBean ending is skipped even if it does not extend BaseJBean; any other
        // non-Serializable object is skipped too, and both cases return the not-serialized marker
        // instead of a node.
        if (objeto instanceof BaseJBean || clase.endsWith("JBean"))
            return new StringBuffer(NOT_SERIALIZED_XML);
        else if (!(objeto instanceof Serializable))
            return new StringBuffer(NOT_SERIALIZED_XML);

        StringBuffer salida = new StringBuffer(1024);
        // Every node starts with the URL-encoded class name, which xmlToObject decodes to choose
        // how to rebuild the payload; a String[] is named "[Ljava.lang.String;" and a Date is
        // stored below as milliseconds since the epoch, so its class name picks the Date type on
        // reading.
        salida.append("<jfVal><jfClass>").append(URLEncoder.encode(clase)).append("</jfClass><jfObj>");

        //----------------------
        //Cadenas de texto
        if (objeto instanceof String)
        {
            //valor del objeto
            try
            {
                // URL encoding turns "<" and other markup into escapes, so the payload of a string
                // holds none of the tags the readers search for.
                salida.append(URLEncoder.encode((String) objeto));
            }
            catch (Exception ex)
            {
                salida.append((String) objeto);
            }
        }

        //----------------------
        //Fechas jfactory y java
        else if (objeto instanceof Date)
            salida.append(String.valueOf(((Date) objeto).getTime()));

        //----------------------
        //Objetos de la clase information
        else if (objeto instanceof InfoAccessor)
            salida.append(((InfoAccessor) objeto).toXML());
        else if (objeto instanceof ResultInfo)
            salida.append(((ResultInfo) objeto).toXML());
        else if (objeto instanceof InfoSetAccessorPlus)
            salida.append(((InfoSetAccessorPlus) objeto).toXML());

            //----------------------
            //Listas
        else if (objeto instanceof List)
        {
            // List elements are written one after another with no count, each as its own node, so
            // a null element becomes the null marker and a non-serializable one the not-serialized
            // marker; xmlToObject reads both back as null.
            List lista = (List) objeto;
            int tamanyo = lista.size();
            for (int contador = 0; contador < tamanyo; contador++)
                salida.append(objectToXML(lista.get(contador)));
        }
        else if (objeto instanceof byte[])
        {
            // A byte[] becomes Base64 text under the class name "[B"; it needs its own branch
            // because a primitive array is not an Object[].
            salida.append(BASE64Encoder.encode((byte[]) objeto));
        }
        //----------------------
        //Arrays de objetos
        else if (objeto instanceof Object[])
        {
            Object[] oA = (Object[]) objeto;
            // Object arrays lead with their length in jfSize, which xmlToObject needs to allocate
            // the typed array before reading elements; example: {"0","1"} gives <jfSize>2</jfSize>
            // followed by two String nodes.
            salida.append("<jfSize>").append(oA.length).append("</jfSize>");
            for (int i = 0; i < oA.length; i++)
            {
                salida.append(objectToXML(oA[i]));
            }
        }

        //----------------------
        //otros objetos
        else
        {
            // Any other serializable value is stored as its toString text; wrappers such as
            // Integer 42 become "42" and are parsed back by class name, while types xmlToObject
            // does not list, for example a BigDecimal 1.50, come back as the String "1.50".
            salida.append(objeto.toString());
        }

        salida.append("</jfObj></jfVal>");

        return salida;

    }    //objectToXML


    /**
     * Deserializa un objeto java a partir de un formato xml.
     */
    public static Object xmlToObject(StringBuffer xmlObjeto)
    {
        // A null buffer gives null; otherwise the String overload does the work.
        if (xmlObjeto == null)
            return null;
        return xmlToObject(xmlObjeto.toString());
    }

    /**
     * Any exception while parsing, such as a malformed number, a missing tag or an unknown class,
     * is printed and makes this call return null, so inside a list or array only that element
     * becomes null.
     */
    public static Object xmlToObject(String xmlObjeto)
    {

        //----------------------------------------
        try
        {
            // Only the exact null marker is recognised here; the not-serialized marker has no
            // jfClass tag, so the search below throws and the catch returns null.
            if ((xmlObjeto == null) || (xmlObjeto.equals(NULL_VALUE_XML)))
                return null;

            //guarda la clase y el objeto a montar
            String aClase = xmlObjeto.substring(xmlObjeto.indexOf("<jfClass>") + 9, xmlObjeto.indexOf("</jfClass>"));
            // The payload ends at the last "</jfObj>" because nested nodes of a list or array
            // carry their own closing tags; the class name comes from the first jfClass, which
            // belongs to the outer node since nested nodes follow it.
            String aObjeto = xmlObjeto.substring(xmlObjeto.indexOf("<jfObj>") + 7, xmlObjeto.lastIndexOf("</jfObj>"));

            //el nombre de la clase se serializó codificado como URL
            try
            {
                // On a decoding error the name is kept as read.
                aClase = URLDecoder.decode(aClase);
            }
            catch (Exception ex)
            {
            }

            //Cadenas de texto
            if (aClase.equals("java.lang.String"))
            {
                try
                {
                    // Reverses the URL encoding done by objectToXML; on failure the encoded text
                    // is returned as is.
                    return URLDecoder.decode(aObjeto);
                }
                catch (Exception ex)
                {
                    return aObjeto;
                }
            }

            //Valores "wrappers"
            else if (aClase.equals("java.lang.Boolean"))
                return Boolean.valueOf(aObjeto);
            else if (aClase.equals("java.lang.Character"))
                return new Character(aObjeto.charAt(0));
            else if (aClase.equals("java.lang.Long"))
                return new Long(aObjeto);
            else if (aClase.equals("java.lang.Integer"))
                return new Integer(aObjeto);
            else if (aClase.equals("java.lang.Byte"))
                return new Byte(aObjeto);
            else if (aClase.equals("java.lang.Short"))
                return new Short(aObjeto);
            else if (aClase.equals("java.lang.Float"))
                return new Float(aObjeto);
            else if (aClase.equals("java.lang.Double"))
                return new Double(aObjeto);

            //fechas java y jfactory
            else if (aClase.equals("java.util.Date"))
                return new Date(Long.parseLong(aObjeto));
            else if (aClase.equals("java.sql.Date"))
                return new java.sql.Date(Long.parseLong(aObjeto));
            else if (aClase.equals("java.sql.Timestamp"))
                return new Timestamp(Long.parseLong(aObjeto));
            else if (aClase.equals("java.sql.Time"))
                return new Time(Long.parseLong(aObjeto));
            else if (aClase.equals("jfactory.util.Date"))
                return new jfactory.util.Date(Long.parseLong(aObjeto));

                //BYTE[]
            else if (aClase.equals("[B"))
                return BASE64Decoder.decode(aObjeto);

                //Array genérico de objetos
            else if (aClase.startsWith("[L") && aClase.endsWith(";"))
            {
                // Example: for "[Ljava.lang.String;" with payload <jfSize>5</jfSize> followed by
                // five nodes, the size is 5 and the payload is cut down to just the nodes; 8 and 9
                // are the lengths of the two jfSize tags.
                String aSize = aObjeto.substring(aObjeto.indexOf("<jfSize>") + 8, aObjeto.indexOf("</jfSize>"));
                int aCuentaSize = Integer.parseInt(aSize);
                aObjeto = aObjeto.substring(aObjeto.indexOf("</jfSize>") + 9);

                //usa reflection para crear un array del tipo de los elementos
                Class claseA = Class.forName(aClase.substring(2, aClase.length() - 1), false, XMLSerializer.class.getClassLoader());
                // The element class, named between "[L" and ";", is loaded without initialising
                // it, so the array has the runtime type callers cast to, as main does with
                // String[].
                Object[] elementos = (Object[]) Array.newInstance(claseA, aCuentaSize);

                //posición en el array
                int cuentaA = 0;
                // Each pass removes one node from the front of the payload and stores its value in
                // the next slot; a node starting with "<jfVal " is a self-closing marker, cut at
                // its "/>" and stored as null.
                while (aObjeto != null && aObjeto.length() > 0)
                {
                    //los nodos vacíos (nulos o no serializados) no tienen cierre
                    if (aObjeto.startsWith("<jfVal ")) { aObjeto = aObjeto.substring(aObjeto.indexOf("/>") + 2); elementos[cuentaA++] = null; continue; }

                    //busca el cierre del primer nodo saltando los nodos anidados
                    int posSig = aObjeto.indexOf("<jfVal>", 1);
                    // A node's end is found by pairing tags: posSig is the next "<jfVal>" after
                    // the node's own opening, hence the search from 1, and posCierre the next
                    // "</jfVal>"; self-closing markers match neither search.
                    int posFin = aObjeto.indexOf("</jfVal>");
                    int posCierre = posFin;

                    // Example: for "<jfVal>A<jfVal>B</jfVal></jfVal><jfVal>C</jfVal>", posSig is 8
                    // and posCierre 16; since 8 < 16 both advance, to 32 and 24, and posFin
                    // becomes 24; now 32 > 24 and the loop stops, so the node runs up to 32.
                    while (posSig >= 0 && posCierre >= 0 && posSig < posCierre)
                    {
                        posSig = aObjeto.indexOf("<jfVal>", posSig + 1);
                        posCierre = aObjeto.indexOf("</jfVal>", posCierre + 1);
                        if (posCierre >= 0)
                            posFin = posCierre;
                    }

                    //separa el nodo del resto
                    String aNodo = aObjeto.substring(0, posFin + 8);

                    // 8 is the length of "</jfVal>"; the rest starts at the next node.
                    aObjeto = aObjeto.substring(posFin + 8);

                    //-------------------------------

                    elementos[cuentaA++] = xmlToObject(aNodo);
                }

                return elementos;

            }

            //objetos jfactory de intercambio de información y listas
            else
            {
                // Classes outside the four rebuildable kinds give back the payload text unchanged,
                // matching the toString values objectToXML writes for them.
                Class claseR = Class.forName(aClase, false, XMLSerializer.class.getClassLoader());
                if (!InfoAccessor.class.isAssignableFrom(claseR)
                        && !ResultInfo.class.isAssignableFrom(claseR)
                        && !InfoSetAccessorPlus.class.isAssignableFrom(claseR)
                        && !List.class.isAssignableFrom(claseR))
                    return aObjeto;

                Object resultado;
                try
                {
                    // This needs a public no-argument constructor; the info types then fill
                    // themselves from their own XML through fromXML.
                    resultado = claseR.newInstance();
                }
                catch (Exception ex)
                {
                    //las listas sin constructor público sin argumentos se recuperan en un ArrayList
                    if (!List.class.isAssignableFrom(claseR))
                        throw ex;
                    // Example: a list class without such a constructor comes back as an ArrayList
                    // with the same elements; for other classes the exception reaches the outer
                    // catch and the result is null.
                    resultado = new ArrayList();
                }

                if (resultado instanceof InfoAccessor)
                {
                    ((InfoAccessor) resultado).fromXML(aObjeto);
                    return resultado;
                }
                else if (resultado instanceof ResultInfo)
                {
                    ((ResultInfo) resultado).fromXML(aObjeto);
                    return resultado;
                }
                else if (resultado instanceof InfoSetAccessorPlus)
                {
                    ((InfoSetAccessorPlus) resultado).fromXML(aObjeto);
                    return resultado;
                }
                else if (resultado instanceof List)
                {
                    List lista = (List) resultado;
                    // Same node splitting as in the array branch, but elements are appended, so no
                    // size is needed and each marker node adds a null.
                    while (aObjeto != null && aObjeto.length() > 0)
                    {
                        //los nodos vacíos (nulos o no serializados) no tienen cierre
                        if (aObjeto.startsWith("<jfVal ")) { aObjeto = aObjeto.substring(aObjeto.indexOf("/>") + 2); lista.add(null); continue; }

                        //busca el cierre del primer nodo saltando los nodos anidados
                        int posSig = aObjeto.indexOf("<jfVal>", 1);
                        int posFin = aObjeto.indexOf("</jfVal>");
                        int posCierre = posFin;

                        while (posSig >= 0 && posCierre >= 0 && posSig < posCierre)
                        {
                            posSig = aObjeto.indexOf("<jfVal>", posSig + 1);
                            posCierre = aObjeto.indexOf("</jfVal>", posCierre + 1);
                            if (posCierre >= 0)
                                posFin = posCierre;
                        }

                        //separa el nodo del resto
                        String aNodo = aObjeto.substring(0, posFin + 8);

                        aObjeto = aObjeto.substring(posFin + 8);

                        //-------------------------------
                        lista.add(xmlToObject(aNodo));
                    }
                    return lista;
                }
                else
                {
                    return aObjeto;
                }
            }
        }
        catch (Exception e)
        {
            // The error is only printed to standard error; callers see null, which xmlToRequest
            // treats as a value not to set.
            e.printStackTrace();
            return null;
        }

        //----------------------------------------
    }    //xmlToObject


    /**
     * Round-trips a five-element String[] and prints each element, showing that the array comes
     * back with its element type so the cast to String[] works.
     */
    public static void main(String[] args)
    {
        try
        {
            String[] o = {"0", "1", "2", "3", "4"};
            Object nO = xmlToObject(objectToXML(o));
            String[] x = (String[]) nO;
            System.out.println(x[0]);
            System.out.println(x[1]);
            System.out.println(x[2]);
            System.out.println(x[3]);
            System.out.println(x[4]);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


}    //XMLSerializer
