/*
 * Applies an XSLT stylesheet file to an XML file through the standard JAXP TransformerFactory and
 * returns the result as a string, and separately reads a whole file into a string as ISO-8859-1
 * text. transforma stores the given Log in the instance field before transforming; main builds
 * such a log from properties and runs transforma on sample files.
 */
package jfactory.xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import jfactory.util.JFactoryException;
import jfactory.util.Log;
import jfactory.util.LogFactory;
import jfactory.util.Propiedades;

/**
 *  Transformación de documentos XML con XSLT.
 */
public class XMLTransform 
{

    private Log log;
    /**
     * Number of characters readFile asks for on each read.
     */
    private static final int BUFFER_SIZE = 4096;


    public static void main(String[] args)
    {
        // Sets the log implementation and its output options through these keys before LogFactory
        // builds the log.
        Propiedades p = new Propiedades();
        p.putString("jfactory.util.Log.class", "jfactory.util.DummieLog");
        p.putString("jfactory.util.Log.nivelTraza", "30");
        p.putString("jfactory.util.Log.mostrarFecha", "false");
        p.putString("jfactory.util.Log.mostrarNivel", "false");
        p.putString("jfactory.util.Log.mostrarThread", "false");
        p.putString("jfactory.util.Log.mostrarSessionId", "false");
        p.putString("jfactory.util.Log.mostrarAplicacion", "false");
        p.putString("jfactory.util.Log.mostrarMetodo", "false");

        Log log = new LogFactory(p).createLog();

        XMLTransform t = new XMLTransform();

        try
        {
            // The relative paths resolve against the working directory; any failure is written to
            // the log at ERROR level with its stack trace.
            String s = t.transforma(
                    log, 
                    new File("../../../pruebas/ejemplo-ok.xml"), 
                    new File("../../../pruebas/transformacion.xsl")
                    );
            log.writeTrace(Log.DEBUG,"XMLTransform","main", "resultado="+s);
        } 
        catch (Exception ex) 
        {
            log.writeTrace(Log.ERROR,"XMLTransform","main", JFactoryException.getStackTrace(ex));
        }
    }


    public String transforma(Log log, File  xmlFile, File xslFile) throws Exception
    {
        this.log = log;
        
        StringWriter w = new StringWriter();

        TransformerFactory tf = TransformerFactory.newInstance();
        // A new factory and compiled stylesheet are made on each call; both files are passed by
        // absolute path.
        Transformer t = tf.newTransformer(new StreamSource(xslFile.getAbsolutePath()));
        // The transformation output is written without an XML declaration.
        t.setOutputProperty("omit-xml-declaration","yes"); 

        t.transform(new StreamSource(xmlFile.getAbsolutePath()), new StreamResult(w));

        return w.toString();
    }
    

    /**
     * Reads the whole file into a string; on any exception it prints a message to standard output
     * and returns whatever was read before, possibly an empty string.
     */
    public static String readFile (String filePath)
    {
        StringBuffer sb = new StringBuffer();

        char[] buffer = new char[BUFFER_SIZE];

        InputStreamReader reader = null;
        FileInputStream is = null;
        BufferedReader br = null;

        try
        {
            is			= new FileInputStream(filePath);

            reader 		= new InputStreamReader(is, "ISO-8859-1");
            br 			= new BufferedReader(reader);
            int read;
            do
            {
                // read returns -1 at end of file, which ends the loop without appending anything.
                read = br.read(buffer, 0, buffer.length);
                if(read!=-1)
                    sb.append(buffer, 0, read);

            } while(read!=-1);

            br.close();
            reader.close();
            is.close();
        }
        catch (Exception ex)
        {
            System.out.println(
                    new StringBuffer("Excepcion en readFile(): ")
                    .append(ex.toString())
                    .toString());
        }

        return sb.toString();
    }
    /**
     * Delegates using the file's absolute path.
     */
    public static String readFile (File file)
    {
        return readFile (file.getAbsolutePath());
    }


}
