package jfactory.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import java.security.cert.X509Certificate;

import jfactory.util.BASE64Encoder;
import jfactory.util.JFactoryException;
import jfactory.util.Log;
import jfactory.util.Propiedades;
import jfactory.util.fast.FastHashtable;

import ralvoria.MimeTypes;

/**
 * Base class for secure web clients.
 * <p>
 * This client automatically handles the cookies and the SSL certificates, as necessary.
 * The request parameters can be passed as simple java strings or as a HashMap containing
 * key and value pairs.
 * Additionally it may receive the POST contents as binary (byte contents) as string contents.
 * </p>
 *
 * @see         Propiedades
 * @see         Log
 * @see         javax.net.ssl.HostnameVerifier
 */
public class StatefulHttpsClient implements Serializable, HostnameVerifier
{
    /**
     * The Content-Type header sends this token, while the body uses boundaryDelimiter and
     * crlfBoundaryDelimiter; all three must stay in step.
     */
    private static final String boundaryToken = "-------------------7dcc6684cc666666efefef";
    private static final String boundaryDelimiter = "--" + boundaryToken;
    private static final String crlfBoundaryDelimiter = "\r\n" + boundaryDelimiter;
    /**
     * Chunk size for reading responses and files, and the buffer size of the gzip streams.
     */
    private static final int bufferSize = 512;
    /**
     * Read buffer wrapped around each uploaded file.
     */
    private static final int streamBufferSize = 65536;
    /**
     * Time window for retrying a failed chunk write during file uploads.
     */
    private static final int retryTimeoutMillis = 60000;

    /**
     * Not serialized; readObject creates a new one.
     */
    private transient StatefulHttpsClientFactory clientFactory = null;
    private Propiedades config = null;
    private Log log = null;
    /**
     * One "k1=v1; k2=v2" string per host, kept across serialization.
     */
    private FastHashtable cookies = new FastHashtable();
    /**
     * Per-host SSLSocketFactory cache; not serialized and rebuilt empty on read.
     */
    private transient FastHashtable sslSocketFactories = new FastHashtable();
    private boolean strictHostnameCheck = true;

    /**
     * Default constructor.
     */
    private StatefulHttpsClient()
    {
    }

    /**
     * Aux constructor. This constructor should be used by the StatefulHttpsClientFactory class.
     * It is intended to be used only internally.
     *
     * @param clientFactory The factory to be used for creating the SSL socket factories.
     * @param config The configuration parameters for building the client itself.
     * @param strictHostnameCheck Instructs the client to use the strict host name check.
     * @param log Default log to be used by default.
     */
    public StatefulHttpsClient(StatefulHttpsClientFactory clientFactory, Propiedades config, boolean strictHostnameCheck, Log log)
    {
        this();
        this.clientFactory = clientFactory;
        this.config = config;
        this.strictHostnameCheck = strictHostnameCheck;
        this.log = log;
    }

    /**
     * Performs a GET request. The query parameters found in the url are moved into params
     * and all of them are sent as the query string.
     *
     * @param urlString The url to perform the request.
     * @param params The key/value pairs to be sent as the query string.
     * @return A String containing the server response.
     */
    public String doGet(String urlString, HashMap params)
    {
        String url = null;

        // The url's query parameters are moved into params, overwriting a key already there, and
        // the whole map is rebuilt as one query; params is modified. With an empty map the url
        // ends in a bare "?".
        url = StatefulHttpsClient.deleteParams(urlString, params);
        return doGet(url + "?" + StatefulHttpsClient.buildQueryString(params));
    }

    /**
     * Performs a POST request without contents. This is equivalent
     * to doPost(urlString, "")
     *
     * @param urlString The url to perform the request.
     * @return A String containing the server response.
     */
    public String doPost(String urlString)
    {
        return doPost(urlString, "");
    }

    /**
     * Intended to be used when the post request needs to specify query parameters as well.
     * Look the example where the params HashMap receives the parameters: { PANE=PAYMENT_INFO }
     * <p>
     * <code>
     * <pre>
     * HashMap params = new HashMap();
     * params.put("PANE", "PAYMENT_INFO");
     *
     * String response = doPost(urlString, params);
     * </pre>
     * </code>
     *
     * The first parameter of this pair is the key.
     * The second parameter is the value. These parameters will be sent to the server
     * url encoded as PANE=PAYMENT_INFO
     *
     * @param urlString A String containing the url to perform the request. If no protocol
     * is given, http is assumed.
     * @param params The key/value pair of parameters to be passed to the server. May be
     * seen as the query string.
     * @return A String containing the server response.
     */
    public String doPost(String urlString, HashMap params)
    {
        return doPost(urlString, buildQueryString(params));
    }

    /**
     * Performs a GET request, appending the given query to the url.
     *
     * @param urlString The url to perform the request.
     * @param query The url encoded query to append, may be null or empty.
     * @return A String containing the server response.
     */
    public String doGet(String urlString, String query)
    {
        // ("h/p?a=1", "b=2") gives "h/p?a=1&b=2", and ("h/p", "b=2") gives "h/p?b=2". A null or
        // empty query leaves the url unchanged.
        String strQuery = (query != null && query.length() > 0 ? "?" + query : "");

        if (query != null && query.length() > 0)
        {
            if (urlString.indexOf("?") >= 0)
            {
                strQuery = "&" + query;
            }
            urlString += strQuery;
        }
        return doGet(urlString);
    }

    /**
     * Performs a get using a GET request. The parameters, if any, should be included directly
     * in the urlString.
     *
     * @param urlString A String containing the url to perform the request. If no protocol
     * is given, http is assumed.
     * @return A String containing the server response.
     */
    public String doGet(String urlString)
    {
        return bytesToString(doRawGet(urlString));
    }

    /**
     * Performs a get using a GET request. The parameters, if any, should be included directly
     * in the urlString.
     *
     * @param urlString A String containing the url to perform the request. If no protocol
     * is given, http is assumed.
     * @return A byte array containing the server response, or null on error.
     */
    public byte[] doRawGet(String urlString)
    {
        long ini = 0L;
        long fin = 0L;
        byte[] result = null;
        URLConnection con = null;
        String cookie = null;
        URL url = null;

        try
        {
            url = createURL(urlString);

            cookie = getCookie(url.getHost());

            // DEBUG output is on when the log level is DEBUG or above; timing is measured only
            // then.
            if (Log.DEBUG <= log.getLevel())
            {
                log.writeTrace(Log.DEBUG, this, "doRawGet", "Performing GET request..." + Log.LS +
                               "\t" + "URL      : " + urlString + Log.LS +
                               "\t" + "Cookie   : " + cookie + Log.LS);
                ini = System.currentTimeMillis();
            }

            // Create the connection
            con = openConnection(url, cookie);
            con.setDoOutput(false);
            con.setDoInput(true);

            if (con instanceof HttpURLConnection)
            {
                ((HttpURLConnection)con).setRequestMethod("GET");
            }

            // Connect to the server
            con = connect(con, cookie);

            // Read the response
            result = readContent(con);

            // Dump headers
            dumpHeaders(con);

            // Store the cookies
            storeCookies(con);

            if (Log.DEBUG <= log.getLevel())
            {
                fin = System.currentTimeMillis();

                log.writeTrace(Log.DEBUG, this, "doRawGet",
                               "GET request performed in " + (fin - ini) + " millis.");
            }
        }
        catch (Exception e)
        {
            log.writeTrace(Log.ERROR, this, "doRawGet", JFactoryException.getStackTrace(e));
            // On failure the status, message and error body are logged, the connection is dropped
            // and null is returned.
            logErrorResponse(con);
        }
        return result;
    }

    /**
     * Performs a post in the server.
     *
     * @param urlString A String containing the url to perform the request. Its query
     * parameters are sent in the POST contents.
     * @param contents A String containing the list of url encoded parameter values.
     * @return A String containing the server response.
     */
    public String doPost(String urlString, String contents)
    {
        byte[] bContents = null;
        long ini = 0L;
        long fin = 0L;
        String cookie = null;
        String query = null;
        String result = null;
        URL url = null;
        HashMap params = new HashMap();

        if (contents == null)
        {
            contents = "";
        }

        try
        {
            // Extract the post parameters
            urlString = StatefulHttpsClient.deleteParams(urlString, params);

            if (contents.length() > 0)
            {
                query = StatefulHttpsClient.buildQueryString(params) + "&" + contents;
            }
            else
            {
                query = StatefulHttpsClient.buildQueryString(params);
            }

            url = createURL(urlString);
            cookie = getCookie(url.getHost());

            if (Log.DEBUG <= log.getLevel())
            {
                log.writeTrace(Log.DEBUG, this, "doPost", "Performing POST request..." + Log.LS +
                               "\t" + "URL      : " + urlString + Log.LS +
                               "\t" + "Contents : " + query + Log.LS +
                               "\t" + "Cookie   : " + cookie + Log.LS);
                ini = System.currentTimeMillis();
            }

            // A url encoded query is plain ASCII, so its ISO-8859-1 bytes equal its chars.
            result = bytesToString(doRawPost(url, cookie, query.getBytes("iso-8859-1")));

            if (Log.DEBUG <= log.getLevel())
            {
                fin = System.currentTimeMillis();

                log.writeTrace(Log.DEBUG, this, "doPost",
                               "POST request performed in " + (fin - ini) + " millis.");
            }
        }
        catch (Exception e)
        {
            log.writeTrace(Log.ERROR, this, "doPost", JFactoryException.getStackTrace(e));
        }

        return result;
    }

    /**
     * Performs a post in the server.
     *
     * @param urlString A String containing the url to perform the request.
     * @param bContents A byte[] containing the POST contents.
     * @return A byte array containing the server response, or null on error.
     */
    public byte[] doRawPost(String urlString, byte[] bContents)
    {
        long ini = 0L;
        long fin = 0L;
        byte[] result = null;
        URL url = null;
        String cookie = null;

        try
        {
            url = createURL(urlString);
            cookie = getCookie(url.getHost());

            if (Log.DEBUG <= log.getLevel())
            {
                log.writeTrace(Log.DEBUG, this, "doRawPost", "Performing POST request..." + Log.LS +
                               "\t" + "URL      : " + urlString + Log.LS +
                               "\t" + "Contents : " + bytesToString(bContents) + Log.LS +
                               "\t" + "Cookie   : " + cookie + Log.LS);
                ini = System.currentTimeMillis();
            }

            result = doRawPost(url, cookie, bContents);

            if (Log.DEBUG <= log.getLevel())
            {
                fin = System.currentTimeMillis();

                log.writeTrace(Log.DEBUG, this, "doRawPost",
                               "POST request performed in " + (fin - ini) + " millis.");
            }
        }
        catch (Exception e)
        {
            log.writeTrace(Log.ERROR, this, "doRawPost", JFactoryException.getStackTrace(e));
        }

        return result;
    }

    /**
     * Performs a url encoded form post in the server.
     *
     * @param url The URL to perform the request.
     * @param cookie The cookie to send, may be null.
     * @param bContents A byte[] containing the POST contents.
     * @return A byte array containing the server response, or null on error.
     */
    public byte[] doRawPost(URL url, String cookie, byte[] bContents)
    {
        // Sends the bytes as a url encoded form.
        return doRawPost(url, cookie, bContents, "application/x-www-form-urlencoded");
    }

    /**
     * Performs a post in the server.
     *
     * @param url The URL to perform the request.
     * @param cookie The cookie to send, may be null.
     * @param bContents A byte[] containing the POST contents.
     * @param contentType The value of the Content-Type header.
     * @return A byte array containing the server response, or null on error.
     */
    public byte[] doRawPost(URL url, String cookie, byte[] bContents, String contentType)
    {
        URLConnection con = null;
        byte[] result = null;

        try
        {
            // Create and set up the connection
            con = openConnection(url, cookie);
            // Set before connect(), after which request headers can no longer change.
            con.setRequestProperty("Content-Type", contentType);
            con.setDoOutput(true);
            con.setDoInput(true);

            if (con instanceof HttpURLConnection)
            {
                ((HttpURLConnection)con).setRequestMethod("POST");
            }

            // Connect to the server
            con = connect(con, cookie);

            // Writes the contents
            if (bContents != null && bContents.length > 0)
            {
                // Nothing is written for a null or empty body; the POST still goes out without
                // contents.
                con.getOutputStream().write(bContents);
            }

            // Read the response
            result = readContent(con);

            // Dump headers
            dumpHeaders(con);

            // Store the cookies
            storeCookies(con);
        }
        catch (Exception e)
        {
            log.writeTrace(Log.ERROR, this, "doRawPost", JFactoryException.getStackTrace(e));
            logErrorResponse(con);
        }

        return result;
    }

    /**
     * Performs a multipart POST request uploading files.
     *
     * @param urlString The url to perform the request.
     * @param params The field names mapped to the paths of the files to upload.
     * @param fileNames The field names mapped to the file names sent to the server. If null, params is used.
     * @param fieldsParams The simple form fields. The query parameters of the url are added here.
     * @return A String containing the server response.
     */
    public String doMultipartPost(String urlString, HashMap params, HashMap fileNames, HashMap fieldsParams)
    {
        String value = null;
        String header = null;
        String query = null;
        String cookie = null;
        String result = null;
        byte[] bContents = null;
        long length = 0L;
        long ini = 0L;
        long fin = 0L;
        InputStream in = null;
        URL url = null;
        URLConnection con = null;
        HashMap headers = null;
        StringBuffer parameter = new StringBuffer(256);
        StringBuffer boundary = null;
        File f = null;

        try
        {
            // The url's query parameters are moved into fieldsParams and sent as simple form
            // fields, so fieldsParams must not be null. From here on, query holds field names, not
            // the url.
            query = StatefulHttpsClient.deleteParams(urlString, fieldsParams);
            url = createURL(query);
            cookie = getCookie(url.getHost());

            if (Log.DEBUG <= log.getLevel())
            {
                log.writeTrace(Log.DEBUG, this, "doMultipartPost", "Performing Multipart POST request..." + Log.LS +
                               "\t" + "URL      : " + query + Log.LS +
                               "\t" + "Contents : [...]" + Log.LS +
                               "\t" + "Cookie   : " + cookie + Log.LS);
                ini = System.currentTimeMillis();
            }

            con = openConnection(url, cookie);
            headers = new HashMap(params.size());

            // Without separate names, each file is sent with its path as the filename, and its
            // content type is looked up from that path.
            if (fileNames == null)
            {
                fileNames = params;
            }

            // Calculates the length of the contents and its header
            boundary = new StringBuffer(2048);
            // The body starts with "--" + boundaryToken. Every later part begins with "\r\n" and
            // ends with crlfBoundaryDelimiter, so parts are split by exactly one delimiter. The
            // closing "--\r\n" turns the last one into the end marker.
            boundary.append(boundaryDelimiter);

            // Sets the normal fields headers length
            Iterator it = fieldsParams.keySet().iterator();
            while (it.hasNext())
            {
                query = (String)it.next();
                value = fieldsParams.get(query).toString();

                // Concatenates the headers
                boundary.append("\r\n").
                         append("Content-Disposition: form-data; name=\"").
                         append(query).
                         append("\"").
                         append("\r\n\r\n").
                         append(value).
                         append(crlfBoundaryDelimiter);
            }
            // Content-Length is counted in chars, which equals the bytes sent because everything
            // is encoded as ISO-8859-1, one byte per char (unmappable chars also become one byte).
            // A field "a"="1" adds 2 + 38 + 1 + 1 + 4 + 1 = 47 chars plus crlfBoundaryDelimiter.
            length += boundary.length();

            it = params.keySet().iterator();
            while (it.hasNext())
            {
                // Reciclates the boundary stringbuffer
                query = (String)it.next();
                value = params.get(query).toString();
                parameter.setLength(0);
                parameter.
                append("\r\n").
                append("Content-Disposition: form-data; name=\"").
                append(query).
                append("\"").
                append("; ").
                append("filename=\"").
                append(fileNames.get(query).toString()).
                append("\"").
                append("\r\n").
                append("Content-Type: ").
                append(MimeTypes.getContentType(fileNames.get(query).toString())).
                append("\r\n").
                append("\r\n");

                // Calculates the size of the content
                if (value != null && value.length() > 0)
                {
                    f = new File(value);
                    bContents = null;
                    // File.length() is 0 for a missing file. The declared Content-Length must
                    // equal the bytes streamed later, so the file must keep this size until it is
                    // sent.
                    length += f.length();
                }
                else
                {
                    f = null;
                    bContents = null;
                    length += 0L;
                }

                // Adds the final boundary delimiter length.
                length += (parameter.length() + crlfBoundaryDelimiter.length());

                // Stores this header for future use.
                headers.put(query, parameter.toString());
            }

            // Adds the length of the closing "--\r\n"
            length += 4L;

            // The header carries the token without the leading "--"; the body lines add it.
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundaryToken);
            // Request headers must be set before connect(); a connected URLConnection no longer
            // accepts them.
            con.setRequestProperty("Content-Length", String.valueOf(length));
            con.setDoOutput(true);
            con.setDoInput(true);

            if (con instanceof HttpURLConnection)
            {
                ((HttpURLConnection)con).setRequestMethod("POST");
            }

            // Connect to the server
            con = connect(con, cookie);

            OutputStream out = con.getOutputStream();
            // First write all the simple fields
            out.write(boundary.toString().getBytes("iso-8859-1"));

            it = params.keySet().iterator();
            while (it.hasNext())
            {
                query = (String)it.next();
                value = params.get(query).toString();
                header = fileNames.get(query).toString();
                f = new File(value);

                // Writes the headers
                out.write(headers.get(query).toString().getBytes("iso-8859-1"));

                // Write the data
                in = new BufferedInputStream(new FileInputStream(f), streamBufferSize);
                // Holds the IOException of a chunk that could not be written. It is rethrown
                // below, which aborts the upload and reaches the outer catch.
                IOException ex = null;
                byte[] inputBuffer = new byte[bufferSize];

                // The file is streamed in bufferSize chunks, so it is never held whole in memory.
                for (int i = 0; (i = in.read(inputBuffer)) > -1;)
                {
                    // Retries the write for up to a minute
                    for (long start = System.currentTimeMillis(); System.currentTimeMillis() - start <= retryTimeoutMillis;)
                    {
                        try
                        {
                            out.write(inputBuffer, 0, i);
                            ex = null;
                            break;
                        }
                        catch (IOException e)
                        {
                            log.writeTrace(Log.TRACE, this, "doMultipartPost", "Exception while writting... I will retry after a delay...");
                            try
                            {
                                Thread.currentThread().wait(250L);
                            }
                            catch (InterruptedException e2){}
                            catch (IllegalMonitorStateException imse)
                            {
                                ex = e;
                                break;
                            }

                            ex = e;
                            continue;
                        }
                    }

                    // Throw exception if any
                    if (ex != null)
                    {
                        throw ex;
                    }
                    out.flush();
                }
                in.close();

                // Writes the final boundary delimiter. Remember this boundary starts with "\r\n"...
                out.write(crlfBoundaryDelimiter.getBytes("iso-8859-1"));
                out.flush();
            }

            // Writes the parameter boundary ending
            out.write("--\r\n".getBytes("iso-8859-1"));
            out.flush();

            // Reads the response
            result = readContentAsString(con);

            // Dump headers
            dumpHeaders(con);

            // Store the cookies
            storeCookies(con);

            if (Log.DEBUG <= log.getLevel())
            {
                fin = System.currentTimeMillis();

                log.writeTrace(Log.DEBUG, this, "doMultipartPost",
                               "Multipart POST request performed in " + (fin - ini) + " millis.");
            }
        }
        catch (Exception e)
        {
            log.writeTrace(Log.ERROR, this, "doMultipartPost", JFactoryException.getStackTrace(e));
            logErrorResponse(con);
        }
        finally
        {
            // Closes the file left open when an exception interrupted the loop; files finished
            // normally were closed inside it.
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (Exception e){}
        }

        return result;
    }

    /**
     * Performs a multipart POST request. Values that are byte arrays are sent as file
     * contents, the rest as simple form fields.
     *
     * @param urlString The url to perform the request.
     * @param params The fields to send. The query parameters of the url are added here.
     * @return A String containing the server response.
     */
    public String doMultipartPost(String urlString, HashMap params)
    {
        String key = null;
        String value = null;
        String header = null;
        String cookie = null;
        long length = 0L;
        long ini = 0L;
        long fin = 0L;
        URL url = null;
        URLConnection con = null;
        HashMap headers = null;
        StringBuffer parameter = new StringBuffer(256);
        String result = null;
        StringBuffer boundary = null;
        byte[] bContents = null;

        try
        {
            // The url's query parameters join params and are sent as simple fields; params is
            // modified.
            urlString = StatefulHttpsClient.deleteParams(urlString, params);
            url = createURL(urlString);
            cookie = getCookie(url.getHost());

            if (Log.DEBUG <= log.getLevel())
            {
                log.writeTrace(Log.DEBUG, this, "doMultipartPost", "Performing Multipart POST request..." + Log.LS +
                               "\t" + "URL      : " + urlString + Log.LS +
                               "\t" + "Contents : [...]" + Log.LS +
                               "\t" + "Cookie   : " + cookie + Log.LS);
                ini = System.currentTimeMillis();
            }

            con = openConnection(url, cookie);
            headers = new HashMap(params.size());

            // Calculates the length of the contents and its header
            boundary = new StringBuffer(2048);
            boundary.append(boundaryDelimiter);

            // Sets the normal fields headers length
            for (Iterator it = params.keySet().iterator(); it.hasNext();)
            {
                key = (String)it.next();
                Object obj = params.get(key);

                // byte[] values become file parts, and every other value is sent through
                // toString() as a simple field. A null value throws here and the request returns
                // null.
                if (!(obj instanceof byte[]))
                {
                    value = obj.toString();

                    // Concatenates the headers
                    boundary.append("\r\n").
                    append("Content-Disposition: form-data; name=\"").
                    append(key).
                    append("\"").
                    append("\r\n\r\n").
                    append(value).
                    append(crlfBoundaryDelimiter);
                }
            }
            length += boundary.length();

            for (Iterator it = params.keySet().iterator(); it.hasNext();)
            {
                key = (String)it.next();
                Object obj = params.get(key);

                if (obj instanceof byte[])
                {
                    // Reciclates the boundary stringbuffer
                    parameter.setLength(0);
                    // Byte parts carry no name of their own, so a fixed "[UNKNOWN]" filename and a
                    // generic binary type are sent.
                    parameter.
                    append("\r\n").
                    append("Content-Disposition: form-data; name=\"").
                    append(key).
                    append("\"").
                    append("; ").
                    append("filename=\"").
                    append("[UNKNOWN]").
                    append("\"").
                    append("\r\n").
                    append("Content-Type: ").
                    append("application/octet-stream").
                    append("\r\n").
                    append("\r\n");

                    bContents = (byte[])obj;

                    // Calculates the size of the content.
                    length += bContents == null ? 0 : bContents.length;

                    // Adds the final boundary delimiter length.
                    length += (parameter.length() + crlfBoundaryDelimiter.length());

                    // Stores this header for future use.
                    headers.put(key, parameter.toString());
                }
            }

            // Adds the length of the closing "--\r\n"
            length += 4L;

            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundaryToken);
            con.setRequestProperty("Content-Length", String.valueOf(length));
            con.setDoOutput(true);
            con.setDoInput(true);

            if (con instanceof HttpURLConnection)
            {
                ((HttpURLConnection)con).setRequestMethod("POST");
            }

            // Connect to the server
            con = connect(con, cookie);

            OutputStream out = con.getOutputStream();
            // First write all the simple fields
            out.write(boundary.toString().getBytes("iso-8859-1"));

            for (Iterator it = params.keySet().iterator(); it.hasNext();)
            {
                key = (String)it.next();
                Object obj = params.get(key);

                if (obj instanceof byte[])
                {
                    header = headers.get(key).toString();
                    bContents = (byte[])obj;

                    // Writes the headers
                    out.write(header.getBytes("iso-8859-1"));

                    // Write the data
                    if (bContents != null)
                    {
                        out.write(bContents);

                        // Writes the final boundary delimiter. Remember this boundary starts with "\r\n"...
                        out.write(crlfBoundaryDelimiter.getBytes("iso-8859-1"));
                        out.flush();
                    }
                }
            }

            // Writes the parameter boundary ending
            out.write("--\r\n".getBytes("iso-8859-1"));
            out.flush();

            // Reads the response
            result = readContentAsString(con);

            // Dump headers
            dumpHeaders(con);

            // Store the cookies
            storeCookies(con);

            if (Log.DEBUG <= log.getLevel())
            {
                fin = System.currentTimeMillis();

                log.writeTrace(Log.DEBUG, this, "doMultipartPost",
                               "Multipart POST request performed in " + (fin - ini) + " millis.");
            }
        }
        catch (Exception e)
        {
            log.writeTrace(Log.ERROR, this, "doMultipartPost", JFactoryException.getStackTrace(e));
            logErrorResponse(con);
        }
        return result;
    }

    /**
     * Performs a post over a url.
     *
     * @param urlString A String containing the url to perform the request. If no protocol
     * is given, http is assumed.
     * @param obj The Serializable object to send it with the request.
     * @return A String containing the server response.
     */
    public String doSerializedPost(String urlString, Serializable obj)
    {
        long ini = 0L;
        long fin = 0L;
        String cookie = null;
        String result = null;
        URLConnection con = null;
        URL url = null;

        try
        {
            url = createURL(urlString);
            cookie = getCookie(url.getHost());

            if (Log.DEBUG <= log.getLevel())
            {
                log.writeTrace(Log.DEBUG, this, "doSerializedPost", "Performing POST request..." + Log.LS +
                               "\t" + "URL      : " + urlString + Log.LS +
                               "\t" + "Contents : [...]" + Log.LS +
                               "\t" + "Cookie   : " + cookie + Log.LS);
                ini = System.currentTimeMillis();
            }

            // Create and set up the connection
            con = openConnection(url, cookie);
            // The body is one Java-serialized object; a null obj sends an empty body.
            con.setRequestProperty("Content-Type", "application/x-java-serialized-object");
            con.setDoOutput(true);
            con.setDoInput(true);

            if (con instanceof HttpURLConnection)
            {
                ((HttpURLConnection)con).setRequestMethod("POST");
            }

            // Connect to the server
            con = connect(con, cookie);

            // Writes the contents
            if (obj != null)
            {
                ObjectOutputStream oos = new ObjectOutputStream(con.getOutputStream());

                try
                {
                    oos.writeObject(obj);
                    oos.flush();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // Read the response
            result = readContentAsString(con);

            // Dump headers
            dumpHeaders(con);

            // Store the cookies
            storeCookies(con);

            if (Log.DEBUG <= log.getLevel())
            {
                fin = System.currentTimeMillis();

                log.writeTrace(Log.DEBUG, this, "doSerializedPost",
                               "POST request performed in " + (fin - ini) + " millis.");
            }
        }
        catch (Exception e)
        {
            log.writeTrace(Log.ERROR, this, "doSerializedPost", JFactoryException.getStackTrace(e));
            logErrorResponse(con);
        }

        return result;
    }

    /**
     * Sends an OCSP request by HTTP GET.
     *
     * @param baseOCSPURL The base OCSP responder URL.
     * @param cmd The complete binary OCSP request containing all the TBSData.
     *
     * @return A byte array containing all the data received from the server. This array is NOT converted from UTF-8 or
     * any other encoding.
     */
    public byte[] doOCSPGet(String baseOCSPURL, byte[] cmd)
    {
        String ua = null;
        long ini = 0L;
        long fin = 0L;
        byte[] result = null;
        URLConnection con = null;
        String cookie = null;
        URL url = null;

        try
        {
            // The request is base64 encoded and then url encoded, because base64 output may hold
            // '+', '/' and '=' that would be misread in a path.
            ua = URLEncoder.encode(BASE64Encoder.encode(cmd));

            // The encoded request becomes one path segment; a trailing '/' on the base is not
            // doubled.
            ua = baseOCSPURL.endsWith("/") ? baseOCSPURL + ua : baseOCSPURL + "/" + ua;

            url = createURL(ua);

            cookie = getCookie(url.getHost());

            if (Log.DEBUG <= log.getLevel())
            {
                log.writeTrace(Log.DEBUG, this, "doOCSPGet", "Performing GET request..." + Log.LS +
                               "\t" + "URL      : " + ua + Log.LS +
                               "\t" + "Cookie   : " + cookie + Log.LS);
                ini = System.currentTimeMillis();
            }

            // Create the connection
            con = openConnection(url, cookie);
            con.setDoOutput(false);
            con.setDoInput(true);

            if (con instanceof HttpURLConnection)
            {
                ((HttpURLConnection)con).setRequestMethod("GET");
            }

            // Connect to the server
            con = connect(con, cookie);

            // Read the response
            result = readContent(con);

            // Dump headers
            dumpHeaders(con);

            // Store the cookies
            storeCookies(con);

            if (Log.DEBUG <= log.getLevel())
            {
                fin = System.currentTimeMillis();

                log.writeTrace(Log.DEBUG, this, "doOCSPGet",
                               "GET request performed in " + (fin - ini) + " millis.");
            }
        }
        catch (Exception e)
        {
            log.writeTrace(Log.ERROR, this, "doOCSPGet", JFactoryException.getStackTrace(e));
            logErrorResponse(con);
        }
        return result;
    }

    /**
     * Sends an OCSP request by HTTP POST.
     *
     * @param ocspURL The OCSP responder URL.
     * @param cmd The complete binary OCSP request.
     *
     * @return A byte array containing all the data received from the server. This array is NOT converted from UTF-8 or
     * any other encoding.
     */
    public byte[] doOCSPPost(String ocspURL, byte[] cmd)
    {
        long ini = 0L;
        long fin = 0L;
        String cookie = null;
        byte[] result = null;
        URLConnection con = null;
        URL url = null;

        try
        {
            url = createURL(ocspURL);
            cookie = getCookie(url.getHost());

            if (Log.DEBUG <= log.getLevel())
            {
                log.writeTrace(Log.DEBUG, this, "doOCSPPost", "Performing POST request..." + Log.LS +
                               "\t" + "URL      : " + ocspURL + Log.LS +
                               "\t" + "Contents : " + bytesToString(cmd)+ Log.LS +
                               "\t" + "Cookie   : " + cookie + Log.LS);
                ini = System.currentTimeMillis();
            }

            // Create and set up the connection
            con = openConnection(url, cookie);
            // The request bytes are sent as they are, with no encoding.
            con.setRequestProperty("Content-Type", "application/ocsp-request");
            con.setDoOutput(true);
            con.setDoInput(true);

            if (con instanceof HttpURLConnection)
            {
                ((HttpURLConnection)con).setRequestMethod("POST");
            }

            // Connect to the server
            con = connect(con, cookie);

            if (cmd != null)
            {
                con.getOutputStream().write(cmd, 0, cmd.length);
            }

            // Read the response
            result = readContent(con);

            // Dump headers
            dumpHeaders(con);

            // Store the cookies
            storeCookies(con);

            if (Log.DEBUG <= log.getLevel())
            {
                fin = System.currentTimeMillis();

                log.writeTrace(Log.DEBUG, this, "doOCSPPost",
                               "POST request performed in " + (fin - ini) + " millis.");
            }
        }
        catch (Exception e)
        {
            log.writeTrace(Log.ERROR, this, "doOCSPPost", JFactoryException.getStackTrace(e));
            logErrorResponse(con);
        }
        return result;
    }

    /**
     * Creates an URLConnection and sets up the needed parameters for the connection.
     *
     * @param url The URL to connect to.
     * @param cookie The cookies to use for the connection.
     * @return The URLConnection already configured for take input and sending output.
     * @throws Exception if any error occurs.
     */
    private URLConnection openConnection(URL url, String cookie) throws Exception
    {
        URLConnection strm = url.openConnection();

        // Only HTTPS connections get the per-host socket factory and this instance as hostname
        // verifier; plain HTTP skips both.
        if (strm instanceof HttpsURLConnection)
        {
            HttpsURLConnection con = (HttpsURLConnection)strm;

            SSLSocketFactory sf = getSSLSocketFactory(url.getHost());

            if (sf != null)
            {
                con.setSSLSocketFactory(sf);
            }
            con.setHostnameVerifier(this);
        }

        strm.setAllowUserInteraction(false);

        // Set the cookie
        if (cookie != null)
        {
            strm.setRequestProperty("Cookie", cookie);
        }

        // Set no caches parameter
        strm.setUseCaches(false);

        // Enable gzip compression
        strm.setRequestProperty("Accept-Encoding", "gzip,x-gzip");

        // Set user-agent & Accept header
        strm.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Acme emulation)");
        strm.setRequestProperty("Accept", "*/*");

        // Sets "no-cache" cache control
        strm.setRequestProperty("Cache-Control", "no-cache");

        // Should we use proxy?
        if (clientFactory.useProxy())
        {
            // The header is added only when the factory supplies proxy credentials.
            String proxyAuthorization = clientFactory.getProxyAuthorization();
            if (proxyAuthorization != null)
            {
                strm.setRequestProperty("Proxy-Authorization", proxyAuthorization);
            }
        }

        return strm;
    }

    /**
     * Connect to the previosly configured connection.
     *
     * @param con The connection to connect.
     * @param cookie Unused.
     * @return The connected URLConnection.
     * @throws Exception if any error occurs.
     */
    private URLConnection connect(URLConnection con, String cookie) throws Exception
    {
        // Connect the stream
        con.connect();

        return con;
    }

    /**
     * Reads the content from a connection after doin a connect of it.
     *
     * @param con The configured and connected URLConnection.
     * @return The uncompressed response contents, or null on error.
     */
    private byte[] readContent(URLConnection con)
    {
        InputStream instr = null;
        ByteArrayOutputStream bstr = null;
        String cl = null;
        byte[] b = null;
        byte[] result = null;

        try
        {
            // Read the response
            String encoding = con.getHeaderField("Content-Encoding");
            if (encoding != null)
            {
                // Matches both "gzip" and "x-gzip", the two encodings offered in Accept-Encoding;
                // any other encoding is read as it comes.
                if (encoding.toLowerCase().indexOf("gzip") >= 0)
                {
                    instr = new GZIPInputStream(con.getInputStream(), bufferSize);
                }
                else
                {
                    instr = con.getInputStream();
                }
            }
            else
            {
                instr = con.getInputStream();
            }

            // Try to initialize the storage size using the Content-Length property
            int nbytes = -1;
            cl = con.getHeaderField("Content-Length");
            try
            {
                // Content-Length only sizes the initial buffer, 5 * 1024 = 5120 bytes when absent
                // or unparsable. The stream is read to its end regardless. For gzip responses the
                // header counts compressed bytes, so the two sizes logged below may differ.
                nbytes = (cl == null || "".equals(cl) ? 5 * 1024 : Integer.parseInt(cl));
            }
            catch (Exception e)
            {
                nbytes = 5 * 1024;
            }

            b = new byte[bufferSize];
            bstr = new ByteArrayOutputStream(nbytes);

            // read() returns -1 at end of stream; with a non-empty buffer it does not return 0.
            while ((nbytes = instr.read(b)) > 0)
            {
                bstr.write(b, 0, nbytes);
            }

            result = bstr.toByteArray();
        }
        catch (Exception e)
        {
            log.writeTrace(Log.ERROR, this, "readContent", JFactoryException.getStackTrace(e));

            try
            {
                log.writeTrace(Log.ERROR, this, "readContent", "Content: " + Log.LS + con.getContent());
            }
            catch (Throwable t) {}

            // Null tells callers the read failed; an empty body gives a zero-length array instead.
            result = null;
        }
        finally
        {
            try
            {
                if (instr != null)
                {
                    instr.close();
                }
            }
            catch (Exception e) {}

            // A failed read also logs the HTTP error and disconnects.
            if (result == null)
            {
                logErrorResponse(con);
            }
            else if (Log.DEBUG <= log.getLevel())
            {
                log.writeTrace(Log.DEBUG, this, "readContent",
                               "Response received." + Log.LS +
                               "\tActual (uncompressed) content length : " + result.length + " bytes." + Log.LS +
                               "\tInformed in 'Content-Length' header  : " + cl + " bytes." + Log.LS);
            }
        }

        return result;
    }

    /**
     * Reads the content from a connection after doin a connect of it.
     *
     * @param con The configured and connected URLConnection.
     * @return The document as a String output.
     */
    private String readContentAsString(URLConnection con)
    {
        byte[] contents = null;
        String result = null;

        try
        {
            contents = readContent(con);
            result = contents != null ? bytesToString(contents) : null;
        }
        catch (Exception e)
        {
            log.writeTrace(Log.ERROR, this, "readContentAsString", JFactoryException.getStackTrace(e));

            try
            {
                log.writeTrace(Log.ERROR, this, "readContentAsString", "Content: " + Log.LS + con.getContent());
            }
            catch (Throwable t) {}

            result = null;
        }

        return result;
    }

    /**
     * Converts the bytes returned from the server to a String using the ISO-8859-1 charset.
     *
     * @param bytes The byte array to convert to String.
     * @return A String containing the decoded bytes, or null if bytes is null or on error.
     */
    private String bytesToString(byte[] bytes)
    {
        String result = null;

        try
        {
            if (bytes == null)
            {
                result = null;
            }
            else
            {
                result = new String(bytes, 0, bytes.length, "iso-8859-1");
            }
        }
        catch (Exception e)
        {
            log.writeTrace(Log.ERROR, this, "byteArrayToString", JFactoryException.getStackTrace(e));
            result = null;
        }

        return result;
    }


    /**
     * Records the HTTP code and error message when an error occurred.
     *
     * @param con The URLConnection to check for the HTTP code and the error message.
     */
    private void logErrorResponse(URLConnection con)
    {
        String error = null;
        String hcode = null;
        String hmess = null;
        HttpURLConnection hcon = null;

        // Only HTTP connections have a status; each lookup is guarded on its own so one failure
        // does not hide the others.
        if (con != null && con instanceof HttpURLConnection)
        {
            hcon = (HttpURLConnection)con;

            try
            {
                hcode = String.valueOf(hcon.getResponseCode());
            }
            catch (Exception e) {}

            try
            {
                hmess = hcon.getResponseMessage();
            }
            catch (Exception e) {}

            try
            {
                error = readErrorAsString(hcon);
            }
            catch (Exception e) {}

            log.writeTrace(Log.ERROR, this, "doGet", "Information returned from server:" + Log.LS +
                           "\tResponde Code = " + hcode + Log.LS +
                           "\tResponse Message = " + hmess + Log.LS +
                           "\tResponse Error = " + error + Log.LS);

            // Release the socket
            hcon.disconnect();
        }
    }

    private String readErrorAsString(HttpURLConnection hcon) throws IOException
    {
        InputStream instr = null;
        String headerVal = null;
        byte[] bytes = null;
        int read = 0;
        StringBuffer result = new StringBuffer(10 * 1024);

        try
        {
            // getErrorStream() is null when the request did not fail or no error body was sent;
            // that is reported as "".
            instr = hcon.getErrorStream();

            if (instr == null)
            {
                return "";
            }

            // Checks whether the response was gzipped
            headerVal = hcon.getHeaderField("Content-Encoding");
            if (headerVal != null && headerVal.toLowerCase().indexOf("gzip") >= 0)
            {
                log.writeTrace(Log.DEBUG, this, "readErrorAsString", "GZIPped error received. Using GZIPInputStream...");

                try
                {
                    // If the stream cannot be opened as gzip, the raw stream is read instead.
                    instr = new GZIPInputStream(instr, bufferSize);
                }
                catch (Exception e) {}
            }

            bytes = new byte[bufferSize];

            while ((read = instr.read(bytes)) > 0)
            {
                // ISO-8859-1 maps each byte to one char, so chunk boundaries never split a
                // character.
                result.append(new String(bytes, 0, read, "iso-8859-1"));
            }

            return result.toString();
        }
        catch (Exception e)
        {
            log.writeTrace(Log.ERROR, this, "readErrorAsString", JFactoryException.getStackTrace(e));
            result = null;
            return null;
        }
        finally
        {
            // Close the stream
            try
            {
                if (instr != null)
                {
                    instr.close();
                }
            }
            catch (Exception ex) {}
        }
    }

    private void storeCookies(URLConnection con)
    {
        String host = null;
        String header = null;
        String newCookie = null;
        String oldCookie = null;
        int i = 0;
        String key = null;
        String value = null;

        // Checks for any Set-Cookie header before scanning every header.
        if (con.getHeaderField("Set-Cookie") != null)
        {
            // Handle cookies
            host = con.getURL().getHost();

            // Fetch all the response fields
            while ((newCookie = con.getHeaderField(i)) != null)
            {
                if ("Set-Cookie".equalsIgnoreCase(con.getHeaderFieldKey(i)))
                {
                    header = newCookie;
                    oldCookie = null;

                    try
                    {
                        // Only the "name=value" before the first ';' is kept. Attributes such as
                        // Path or Expires are dropped, so stored cookies never expire.
                        int pos = newCookie.indexOf(";");

                        // Extracts the most major parameter
                        if (pos >= 0)
                        {
                            newCookie = newCookie.substring(0, pos);
                        }

                        // Verifies if there exists a previous cookie
                        oldCookie = (String)cookies.get(host);

                        // The stored form is "k1=v1; k2=v2".
                        if (oldCookie != null)
                        {
                            // Code to check if we have to add or overwrite the new cookie.
                            key = null;
                            value = null;

                            // First, check if we have to overwrite the last cookie....
                            // Extract the key and value...
                            pos = newCookie.indexOf("=");
                            if (pos >= 0)
                            {
                                key = newCookie.substring(0, pos).trim();
                                value = newCookie.substring(pos + 1).trim();

                                pos = oldCookie.indexOf(key + "=");

                                // If the name opens the stored cookie, that pair is replaced and
                                // the rest kept, e.g. old "a=1; b=2" with new "a=9" gives "a=9;
                                // b=2".
                                if (pos == 0)
                                {
                                    pos = oldCookie.indexOf("; ", pos);
                                    if (pos >= 0)
                                    {
                                        newCookie += oldCookie.substring(pos);
                                    }
                                }
                                else if (pos > 0)
                                {
                                    // The name is searched with its "; " prefix, so "xa=" is not
                                    // taken for "a=". For example, old "a=1; b=2; c=3" with new
                                    // "b=5" gives "a=1; b=5; c=3".
                                    pos = oldCookie.indexOf("; " + key + "=");

                                    if (pos > 2)
                                    {
                                        int end = oldCookie.indexOf("; ", pos + 1);
                                        if (end < 0)
                                        {
                                            newCookie = oldCookie.substring(0, pos) + "; " + newCookie;
                                        }
                                        else
                                        {
                                            newCookie = oldCookie.substring(0, pos) + "; " + newCookie + oldCookie.substring(end);
                                        }
                                    }
                                    else
                                    {
                                        // The name appeared only inside another name, so the pair
                                        // is appended: old "xa=1" with new "a=2" gives "xa=1;
                                        // a=2".
                                        newCookie = oldCookie + "; " + newCookie;
                                    }
                                }
                                else
                                {
                                    // A name not present yet is appended to the end.
                                    newCookie = oldCookie + "; " + newCookie;
                                }
                            }
                        }

                        // Stores the cookies so that it can be used for the posts
                        cookies.put(host, newCookie);
                    }
                    catch (Exception ex)
                    {
                        log.writeTrace(Log.ERROR, this, "setNewCookie", ex);
                    }
                    finally
                    {
                        if (Log.DEBUG <= log.getLevel())
                        {
                            StringBuffer sb = new StringBuffer(256);
                            sb.append("'Set-Cookie' header received:").append(Log.LS);
                            sb.append("\t").append("Host       = ").append(host).append(Log.LS);
                            sb.append("\t").append("Set-Cookie = ").append(header).append(Log.LS);
                            sb.append("\t").append("New Cookie = ").append(newCookie).append(Log.LS);
                            sb.append("\t").append("Old Cookie = ").append(oldCookie).append(Log.LS);
                            log.writeTrace(Log.DEBUG, this, "setNewCookie", sb.toString());
                        }
                    }
                }
                i++;
            }
        }
    }

    private void dumpHeaders(URLConnection con)
    {
        int i = 0;
        String value;

        if (Log.DEBUG <= log.getLevel())
        {
            StringBuffer msg = new StringBuffer(256);

            msg.append("Response headers:").append(Log.LS);
            while ((value = con.getHeaderField(i)) != null)
            {
                // A null key marks the status line, which is printed on its own.
                if (con.getHeaderFieldKey(i) != null)
                {
                    msg.append("\t    ").append(con.getHeaderFieldKey(i)).
                    append(" = ").append(value).append(Log.LS);
                }
                else
                {
                    msg.append(Log.LS).append("\t").append(value).
                    append(Log.LS).append(Log.LS);
                }
                i++;
            }
            log.writeTrace(Log.DEBUG, this, "dumpHeaders", msg.toString());
        }
    }

    /**
     * Returns the cookie for the specified host name.
     *
     * @param host The host to return it cookie.
     * @return A String containing the complete cookie.
     */
    private String getCookie(String host)
    {
        return (String)cookies.get(host);
    }

    /**
     * Returns the SSL socket factory for the specified host name, creating it on first use.
     *
     * @param host The host to return its socket factory.
     * @return The SSLSocketFactory for the host.
     */
    private SSLSocketFactory getSSLSocketFactory(String host)
    {
        SSLSocketFactory sf = (SSLSocketFactory)sslSocketFactories.get(host);

        if (sf == null)
        {
            sf = clientFactory.createSSLSocketFactory();
            // A null factory is not cached, so the next request for this host asks clientFactory
            // again; the connection then keeps its default factory.
            if (sf != null) sslSocketFactories.put(host, sf);
        }
        return sf;
    }

    /**
     * Returns the http query contents based on its contents.
     *
     * @param params A HashMap with the key and the PARSED values
     * @return A String containing the url encoded query.
     */
    private static String buildQueryString(HashMap params)
    {
        String key = null;
        String value = null;
        StringBuffer url = new StringBuffer(256);

        try
        {
            if (params == null)
            {
                return "";
            }
            url.setLength(0);

            // Constructs the post content
            for (Iterator it = params.keySet().iterator(); it.hasNext();)
            {
                try
                {
                    key = (String)it.next();
                    // A null value throws before "&" is appended, so that pair is left out.
                    value = params.get(key).toString();
                    url.append("&");
                    // Spaces become '+', e.g. {"a":"x y"} gives "a=x+y". The pair order follows
                    // HashMap iteration, not insertion.
                    key = URLEncoder.encode(key);
                    value = URLEncoder.encode(value);
                    url.append(key).append("=").append(value);
                }
                catch (NullPointerException npe) {}
            }
            // Drops the leading "&". An empty map makes substring(1) throw, and the catch returns
            // "".
            return url.substring(1);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Moves the query parameters of the url into params and returns the url without its query.
     */
    public static String deleteParams(String url, Map params)
    {
        int pos = url.indexOf("?");
        int eqPos = 0;
        String par = null;
        String key = null;
        String value = null;

        // Extract the post parameters
        if (pos >= 0)
        {
            // For "h/p?a=1&b&a=2" this returns "h/p" and puts a=2. Pieces without '=' are dropped,
            // and a repeated key, or one already in params, keeps the last value read. params must
            // not be null when the url has a '?'. Decoding uses the platform default charset.
            StringTokenizer st = new StringTokenizer(url.substring(pos + 1), "&");
            while (st.hasMoreTokens())
            {
                par = st.nextToken();
                eqPos = par.indexOf("=");

                // Extracts the key value
                if (eqPos >= 0)
                {
                    key = URLDecoder.decode(par.substring(0, eqPos));
                    value = URLDecoder.decode(par.substring(eqPos + 1));
                    params.put(key, value);
                }
            }
            url = url.substring(0, pos);
        }
        return url;
    }

    private URL createURL(String urlString) throws MalformedURLException
    {
        URL result = null;

        try
        {
            result = new URL(urlString);
        }
        catch (MalformedURLException e)
        {
            // Perhaps this is a relative url without protocol...
            if (urlString.indexOf("://") < 0)
            {
                result = new URL("http://" + urlString);
                log.writeTrace(Log.DEBUG, this, "createURL", "Changed URL to '" + result + "'");
            }
        }

        // A string containing "://" that still fails yields null. The caller's getHost() then
        // throws into its catch, and the request returns null.
        return result;
    }

    public boolean verify(String host, SSLSession session)
    {
        String hname = null;
        try
        {
            X509Certificate cert = (X509Certificate)session.getPeerCertificates()[0];
            hname = cert.getSubjectX500Principal().getName().replaceAll("^(?:.*,)?CN=([^,]*).*$|.*", "$1");

            // The subject alternative names (DNS or IP) count as well: the one matching the host is used
            Iterator it = cert.getSubjectAlternativeNames() == null ? null : cert.getSubjectAlternativeNames().iterator();
            while (it != null && it.hasNext())
            {
                // Each alternative name is a list of type and value. Values returned as Strings
                // (such as DNS names and IP addresses) are compared with the host; byte array
                // values are skipped. A later match overwrites an earlier one, and with no match
                // the CN is kept.
                Object altName = ((java.util.List)it.next()).get(1);
                if (altName instanceof String && matchesHost(host, (String)altName))
                {
                    hname = (String)altName;
                }
            }
        }
        catch (Exception e) {}
        // An empty CN result becomes null. Under the strict check that is rejected unless the host
        // is null too. Any exception above leaves hname as it was, possibly null.
        return verify(host, "".equals(hname) ? null : hname);
    }

    public boolean verify(String host, String hname)
    {
        if (this.strictHostnameCheck)
        {
            // return true if the host name in the certificate coresponds to the requested host
            if (hname == null && host == null)
            {
                return true;
            }

            // With a certificate name present, the host must equal it ignoring case or fit a
            // one-label wildcard.
            if (hname == null)
            {
                return false;
            }
            return matchesHost(host, hname);
        }

        if (hname == null)
        {
            log.writeTrace(Log.ERROR, this, "verify", "WARNING: The certificate host name is null.");
        }
        else if (!matchesHost(host, hname))
        {
            log.writeTrace(Log.ERROR, this, "verify",
                           "WARNING: The certificate host name <" + hname +
                           "> is different than the requested URL host name <" + host + ">");
        }

        return true;
    }

    /**
     * Compares the host with a certificate host name ignoring case. A name like "*.domain.tld"
     * matches any host of just one more label on the left of "domain.tld".
     */
    private static boolean matchesHost(String host, String hname)
    {
        if (hname.startsWith("*.") && hname.indexOf('.', 2) > 0 && host != null && host.indexOf('.') > 0)
        {
            return hname.substring(1).equalsIgnoreCase(host.substring(host.indexOf('.')));
        }
        // A null host never matches, since equalsIgnoreCase(null) is false.
        return hname.equalsIgnoreCase(host);
    }

//-----------------------------------------------------------------------------
// Serialization Methods
//-----------------------------------------------------------------------------
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        FastHashtable tmpFactories = this.sslSocketFactories;
        StatefulHttpsClientFactory tmpFac = this.clientFactory;

        // Both fields are transient; they are restored in finally so this instance keeps working
        // even if writing fails.
        this.sslSocketFactories = null;
        this.clientFactory = null;

        try
        {
            // config, log and cookies are written here and so must be serializable.
            out.defaultWriteObject();
        }
        finally
        {
            this.sslSocketFactories = tmpFactories;
            this.clientFactory = tmpFac;
        }
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException
    {
        in.defaultReadObject();

        // Transient fields come back null. The socket factory cache restarts empty, and a new
        // client factory is built from the restored config and log.
        if (this.sslSocketFactories == null)
        {
            this.sslSocketFactories = new FastHashtable();
        }

        if (this.clientFactory == null)
        {
            this.clientFactory = new StatefulHttpsClientFactory(this.config, this.log);
        }
    }
}
