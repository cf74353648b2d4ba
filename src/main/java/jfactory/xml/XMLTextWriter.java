package jfactory.xml;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.w3c.dom.Attr;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;

/**
 * Clase para la escritura de documentos XML.
 * <p>
 * Permite guardar en un <code>OutputStream</code> u otras clases que hereden de ésta el contenido XML de un documento que ya se encuentre parseado con <code>DOM</code>
 * <p>
 * Permite guardar y convertir a <code>String</code> el documento XML, subárbol del documento u otro objeto que implemente la interfaz <code>org.w3c.dom.Node</code>. No maneja la información de los espacios de nombres.
 */
public final class XMLTextWriter
{
    /**
     * Null when the instance is used only for escapeText.
     */
    private Node node = null;

    /* ************************** STATIC METHODS ************************** */

    /**
     * Devuelve el documento o cualquier otro objeto que implemente <code>org.w3c.dom.Node</code> como un <code>String</code> de XML.
     * <p>
     * Se puede convertir en un String todo el documento o cualquier subarbol DOM.
     *
     * @param node nodo DOM
     */
    public static String toString(Node node)
    {
        // Returns null if writing fails, because toString() swallows the exception.
        return new XMLTextWriter(node).toString();
    }


    /**
     * Guarda en el OutputStream especificado el objeto XML <code>org.w3.dom.Node</code>
     * <p>
     * Se puede escribir todo el documento o cualquier subarbol DOM.
     *
     * @param node   org.w3.dom.Node
     * @param stream OutputStream
     */
    public static void write(Node node, OutputStream stream)
            throws IOException
    {
        // The bytes are ISO-8859-1, matching the declaration written for document nodes.
        new XMLTextWriter(node).writeTo(stream);
    }


    /**
     * Guarda en el Writer especificado el objeto XML <code>org.w3.dom.Node</code>.
     * <p>
     * Se puede escribir todo el documento o cualquier subarbol DOM.
     *
     * @param node   org.w3.dom.Node
     * @param writer Writer especificado
     */
    public static void write(Node node, Writer writer)
            throws IOException
    {
        new XMLTextWriter(node).writeTo(writer);
    }


    /********************* DOM TO TEXT TRANSFORMATION ******************/

    /**
     * Constructor privado.
     */
    private XMLTextWriter(Node node)
    {
        this.node = node;
    }


    /* @param report Writer (salida de texto) en el cual se escribe.
     * @param tree Nodo a ser escrito.
     */
    private void writeNode(Writer report, Node tree)
            throws IOException
    {
        //¿qué tipo de nodo se encuentra?
        switch (tree.getNodeType())
        {

            // Node types without a case, such as entity references, write nothing. CDATA and
            // comment values are written without escaping.
            case Node.CDATA_SECTION_NODE:
                report.write("<![CDATA[");
                report.write(tree.getNodeValue());
                report.write("]]>");
                break;

            case Node.COMMENT_NODE:
                report.write("<!--");
                report.write(tree.getNodeValue());
                report.write("-->");
                break;

            case Node.DOCUMENT_FRAGMENT_NODE:
                writeChildNodes(report, tree);
                break;

            case Node.DOCUMENT_NODE:
                // The declaration always names iso-8859-1. That holds for streams, and text
                // escaping keeps every character within that range for writers too.
                report.write("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>");
                writeChildNodes(report, tree);
                break;

            case Node.DOCUMENT_TYPE_NODE:
                DocumentType doctype = (DocumentType) tree;
                report.write("<!DOCTYPE ");
                // Only the root element name is written; public and system identifiers and the
                // internal subset are not.
                report.write(tree.getOwnerDocument().getDocumentElement().getNodeName());
                report.write('>');
                break;

            case Node.ELEMENT_NODE:
                Element element = (Element) tree;
                String name = element.getTagName();
                report.write('<');
                report.write(name);

                //puede tener atributos
                NamedNodeMap attrs = element.getAttributes();

                //escribir los atributos en orden
                int len = attrs.getLength();
                // Attributes follow the NamedNodeMap order, which DOM does not tie to document
                // order.
                for (int i = 0; i < len; i++)
                {
                    Attr attr = (Attr) attrs.item(i);
                    report.write(' ');
                    //se escribe como nodo atributo
                    writeNode(report, attr);
                }

                //sin hijos se cierra con "/>"
                if (tree.hasChildNodes())
                {
                    report.write('>');
                    writeChildNodes(report, tree);
                    report.write("</");
                    report.write(name);
                    report.write('>');
                }
                else
                {
                    // An element without children is written as, for example, <a/>.
                    report.write("/>");
                }
                break;

            case Node.PROCESSING_INSTRUCTION_NODE:
                // The space is written even when the instruction has no data.
                ProcessingInstruction pi = (ProcessingInstruction) tree;
                report.write("<?");
                report.write(pi.getTarget());
                report.write(' ');
                report.write(pi.getData());
                report.write("?>");
                break;

            case Node.TEXT_NODE:
                writeEscapedText(report, tree.getNodeValue());
                break;

            case Node.ATTRIBUTE_NODE:
                // Quotes in the value become &quot;, so the double-quoted attribute stays well
                // formed.
                Attr attr = (Attr) tree;
                report.write(attr.getName());
                report.write("=\"");
                writeEscapedText(report, attr.getValue());
                report.write("\"");
                break;

        } //switch


    } //writeNode

    private void writeChildNodes(Writer report, Node tree)
            throws IOException
    {
        NodeList children = tree.getChildNodes();
        int len = children.getLength();
        for (int i = 0; i < len; i++)
        {
            writeNode(report, children.item(i));
        }
    }


    /**
     * Devuelve el texto con los caracteres especiales XML escapados, como se escriben los textos y atributos.
     *
     * @param text texto a escapar
     */
    public static String escapeText(String text)
    {
        // A null text throws NullPointerException from toCharArray; only IOException is caught
        // here.
        StringWriter strWr = new StringWriter();
        try
        {
            new XMLTextWriter(null).writeEscapedText(strWr, text);
        }
        catch (IOException ex)
        {
        }
        return strWr.toString();
    }

    // escapa los caracteres especiales XML del texto
    private void writeEscapedText(Writer writer, String text)
            throws IOException
    {
        // Plain characters are collected into a run, from start with length characters, and
        // written in one call before each entity.
        char[] chars = text.toCharArray();
        int length = 0;
        int start = 0;
        String entityReference = null;
        for (int i = 0; i < chars.length; i++)
        {
            switch (chars[i])
            {
                case '<':
                    entityReference = "&lt;";
                    break;
                case '>':
                    entityReference = "&gt;";
                    break;
                case '&':
                    entityReference = "&amp;";
                    break;
                case '"':
                    entityReference = "&quot;";
                    break;

                case '\'':
                    entityReference = "&apos;";
                    break;
                default:
                    //fuera de ISO-8859-1 se escribe como referencia de carácter
                    if (chars[i] > 255)
                    {
                        // A char above 255 may be the high half of a surrogate pair. codePointAt
                        // joins the pair, so U+1F600 is written as "&#128512;" and i skips the low
                        // half. Characters up to 255, control characters included, pass through
                        // unchanged.
                        int codePoint = Character.codePointAt(chars, i);
                        entityReference = "&#" + codePoint + ";";
                        i += Character.charCount(codePoint) - 1;
                    }
                    else
                        length++;
            }
            if (entityReference != null)
            {
                if (length > 0)
                {
                    writer.write(chars, start, length);
                }
                writer.write(entityReference);
                // start moves past the replaced character, and past the whole pair when i was
                // advanced.
                start = i + 1;
                length = 0;
                entityReference = null;
            }
        }
        // Writes the run that follows the last entity.
        if (length > 0)
        {
            writer.write(chars, start, length);
        }
    }


    /************************************** OUTPUT ***********************************/

    // escribe el nodo en el writer a través de un buffer

    private void writeTo(Writer writer)
            throws IOException
    {
        // Flushed but not closed; the writer stays owned by the caller.
        BufferedWriter bw = new BufferedWriter(writer, 4 * 1024);
        writeNode(bw, node);
        bw.flush();
    }

    //idem que la anterior salvo que el destino es un outputstream

    private void writeTo(OutputStream stream)
            throws IOException
    {
        // Same encoding as the declaration written for document nodes.
        OutputStreamWriter osw = new OutputStreamWriter(stream, "ISO-8859-1");
        BufferedWriter bw = new BufferedWriter(osw, 4 * 1024);
        writeNode(bw, node);
        bw.flush();
    }

    /*
     * Devuelve el resultado de serializar XML/DOM a String.
     */
    public String toString()
    {
        // Stays null if writing throws.
        String salida = null;

        try
        {
            StringWriter strWr = new StringWriter();
            writeTo(strWr);
            salida = strWr.toString();
        }
        catch (Exception ex)
        {
        }

        return salida;
    }


}
