package jfactory.servlet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jfactory.jbean.PropApplication;
import jfactory.util.JFactoryException;
import jfactory.util.Log;
import jfactory.util.Text;
import jfactory.xml.DOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BaseServletController extends HttpServlet {

    // Cargar recursos 
    public static final String LARDERO_RESOURCE = "/WEB-INF/lardero.xml";
    
    // Acciones globales
    public static final String ACCION_INSERTAR = "INSERTAR";
    public static final String ACCION_BORRAR = "BORRAR";
    public static final String ACCION_ACTUALIZAR = "ACTUALIZAR";
    public static final String ACCION_BORRAR_LISTA = "BORRAR_LISTA";
    
    public static final String MOSTRAR_ALTA = "MOSTRAR_ALTA";
    public static final String MOSTRAR_EDICION = "MOSTRAR_EDICION";
    public static final String MOSTRAR_DETALLE = "MOSTRAR_DETALLE";
    public static final String MOSTRAR_LISTA = "MOSTRAR_LISTA";
    public static final String MOSTRAR_LISTA_TRAZA = "MOSTRAR_LISTA_TRAZA";
    public static final String CAMBIAR_ESTADO_LISTA = "CAMBIAR_ESTADO_LISTA";
    public static final String CAMBIAR_ESTADO = "CAMBIAR_ESTADO";
    public static final String MOSTRAR_BUSCAR = "MOSTRAR_BUSCAR";
    public static final String MOSTRAR_ERROR = "MOSTRAR_ERROR";
    public static final String MOSTRAR_SESION_EXPIRADA = "MOSTRAR_SESION_EXPIRADA";
    
    public static final String OPERATION = "pageOperation";
    public static final String MOSTRAR_INICIO = "MOSTRAR_INICIO";
    
    // Marcadores servlet-jsp: implicitos.
    public static final String PRAGMA_HEADER_KEY        = "Pragma";
    public static final String PRAGMA_HEADER_VALUE      = "no-cache";
    public static final String CACHECONTROL_HEADER_KEY  = "Cache-Control";
    public static final String CACHECONTROL_HEADER_VALUE= "no-store, no-cache";
    public static final String EXPIRES_HEADER_KEY       = "Expires";
    /**
     * A fixed past value, so caches treat the response as already expired.
     */
    public static final String EXPIRES_HEADER_VALUE     = "Thu, 01 Dec 1992 16:00:00 GMT";
    public static final String P3P_HEADER_KEY           = "P3P";
    public static final String P3P_HEADER_VALUE         = "CP='NOI DSP COR BUS UNI DEVa TAIa OUR'";
    public static final String CONTENT_TYPE_HEADER_KEY  = "Content-Type";
    public static final String CONTENT_TYPE_HEADER_SUFFIX = "; charset=iso-8859-1";
    public static final Locale CONTENT_LOCALE = new Locale( "es", "ES", "EURO" );

    // Marcadores servlet-jsp: explicitos.
    public static final String EXPECTED_CONTENT_TYPE_PARAM      = "EXPECTED_CONTENT_TYPE";
    public static final String REMOTE_SERVLET_PATH_PARAM        = "REMOTE_SERVLET_PATH";
    public static final String ORIGINAL_RESPONSE_VIEW_PARAM     = "ORIGINAL_RESPONSE_VIEW";
    
    /**
     * Both maps stay null until init(String) runs.
     */
    private HashMap urls = null;
    
    private HashMap viewWrappers;
    
    /**
     * Overload taking a servlet name; the container's own init() does not call it.
     */
    public void init(String nombre) {
        
        try {
            getLog().writeTrace(Log.TRACE, this, "init", "empezando init de BaseServletController");
            InputStream is = getServletContext().getResource( LARDERO_RESOURCE ).openStream();
            
            DOMParser parser= new DOMParser();
            parser.parse(is);
            Document d = parser.getDocument();
            NodeList nodeList = d.getElementsByTagName("url-flow");
            urls = new HashMap();
            for ( int i=0; i < nodeList.getLength(); i++ ){
                Element e = (Element) nodeList.item(i);
                NamedNodeMap nnm = e.getAttributes();
                Node nombreServlet = nnm.getNamedItem("servlet-name");
                String strNombreServlet = nombreServlet.getNodeValue();
                String strMsg = null;
                
                // Only url-flow blocks whose servlet-name equals nombre are loaded; a repeated
                // action name overwrites the earlier URL.
                if ( strNombreServlet.equals(nombre) ){
                    NodeList actionList = e.getElementsByTagName("action");
                    for (int j=0; j<actionList.getLength(); j++){
                        Element action = (Element) actionList.item(j);
                        // The URL is the text of the element's last child node.
                        urls.put( action.getAttribute("name"), action.getLastChild().getNodeValue() );
                        strMsg = new StringBuffer( action.getAttribute("name") ).append(" ").append( action.getLastChild().getNodeValue() ).toString(); 
                        PropApplication.getLog().writeTrace(Log.DEBUG, this, "init", strMsg);
                    }
                }

            }
            // Cargar view-wrappers
            NodeList wrapList = d.getElementsByTagName("view-wrapper");
            viewWrappers = new HashMap( 4 );
            for ( int i=0; i < wrapList.getLength(); i++ ){
                Element e = (Element) wrapList.item(i);
                String contentType = e.getAttribute("content-type");
                
                String wrapperUrl = null;
                if( e.getLastChild() != null ){
                    wrapperUrl = e.getLastChild().getNodeValue();
                }
                
                // Si la url existe...
                if ( wrapperUrl != null && !"".equals(wrapperUrl) ){
                    viewWrappers.put( contentType, wrapperUrl );
                }
            }

        }catch (Exception e) {
            getLog().writeTrace(Log.ERROR, this, "init", "ERROR INICIALIZANDO BASESERVLETCONTROLLER");
            getLog().writeTrace(Log.ERROR, this, "init", JFactoryException.getStackTrace(e));
            e.printStackTrace();
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap getUrls(){
        return urls;
    }
    
    /**
     * Soporte para urls pattern.
     * Si la action no tiene URL exacta, se busca una clave con formato
     * xxx*yyyy cuyo prefijo y sufijo coincidan con la action; la parte
     * variable se sustituye en el '*' de la URL asociada.
     * NO se soportan patrones del tipo: xxx*yyyy*zzzz
     */    
    public String getUrl( String action ){
        String uri = null;
        
        // 1.- Si la action es nula o vacía... devolver null
        if( action != null && !"".equals(action) ){
            
            // 2.- Buscar coincidencia exacta...
            uri = (String) urls.get( action );
            
            // 3.- Si no hay coincidencia exacta... asumir que la action
            //     contiene una estructura del tipo "prefijo+sufijo"...
            if( uri == null ){
                Iterator it = urls.keySet().iterator();
                int posDiffer;
                String prefijo, sufijo, actionVar, uriVar;
                
                // HashMap iteration order is unspecified, so when several pattern keys match one
                // action, which one wins is undefined.
                for( ; it.hasNext(); ){
                    String strKey = (String) it.next();
                    
                    // Buscar patrón (el * en la key)
                    posDiffer = strKey.indexOf( "*" );
                    if( posDiffer >= 0 ){
                        // Extraer prefijo y sufijo de la constante de acción
                        prefijo = strKey.substring( 0, posDiffer );
                        sufijo = strKey.substring( posDiffer + 1 );
                        
                        // Buscar prefijo y sufijo. Si coinciden...
                        int idxPrefijo = action.indexOf( prefijo );
                        int idxSufijo = action.lastIndexOf( sufijo );
                        
                        // Accepts the key only if the action starts with the prefix, ends with the
                        // suffix, and the two don't overlap. For example, key "AB*BC" and action
                        // "ABC" give a suffix index of 1, below the prefix length 2, so the key is
                        // rejected.
                        if( idxPrefijo == 0 && idxSufijo >= prefijo.length() && idxSufijo == action.length() - sufijo.length() ){
                            // Prefijo y sufijo coinciden; extraer la parte
                            // variable de la acción.
                            if( posDiffer > 0 ) idxPrefijo += prefijo.length();
                            // Worked example: key "VER_*" maps to "/jsp/ver_*.jsp" and the action
                            // is "VER_CLIENTE". The suffix is empty, so lastIndexOf returns 11,
                            // actionVar is "CLIENTE" and the result is "/jsp/ver_CLIENTE.jsp".
                            actionVar = action.substring( idxPrefijo, idxSufijo );
                            
                            // Rellenar el hueco en la URI
                            uriVar = (String) urls.get( strKey );
                            
                            posDiffer = uriVar.indexOf( "*" );
                            // A pattern key whose URL has no '*' produces no result, and the loop
                            // moves on to the next key.
                            if( posDiffer >= 0 ){
                                // Extraer prefijo y sufijo de la URI
                                prefijo = uriVar.substring( 0, posDiffer );
                                sufijo = uriVar.substring( posDiffer + 1 );
                                
                                // Construir
                                uri = new StringBuffer( prefijo )
                                        .append( actionVar ).append( sufijo )
                                        .toString();
                                
                                // Fin del bucle
                                break;
                            }
                        }
                    }
                }
            }
            
            // 4.- Si aun no hay coincidencia... utilizar la action como url.
            if( uri == null ){
                // Falling back to the action itself means an unmapped name is dispatched as a
                // path.
                uri = action;
                
                getLog().writeTrace(
                    Log.ERROR, this, "getUrl",
                    new StringBuffer( "No hay URL en el lardero.xml para la accion " )
                        .append( action ).append( ". Devuelvo la accion como URL" )
                        .toString()
                );
            }
        }
        
        return uri;
    }

    /**
     * Obtiene la url del wrapper para la vista en el content type indicado.
     */
    public String getViewWrapper( String contentType ){
        // Returns null for a content type that has no wrapper configured.
        return (String) viewWrappers.get( contentType );
    }

    /** Helper that checks the session was not expired.
     * When the session is expired, the user is redirected to the MOSTRAR_SESION_EXPIRADA action.
     */
    public boolean checkSessionExpired( HttpServletRequest req, HttpServletResponse res, String sessionLogin ){
        Log log = getLog();
        
        Object bean = req.getSession().getAttribute( sessionLogin );
        
        // getSession() creates a session if none exists, so a first request without the login
        // attribute is also treated as expired.
        if( bean == null ){
            try{
                String sUrl = getUrl( MOSTRAR_SESION_EXPIRADA );
                String strMsg = new StringBuffer()
                        .append( "Detectada sesi\u00f3n expirada. Redirijo a '" )
                        .append( sUrl ).append( "'" )
                        .toString();
                log.writeTrace( Log.DEBUG, this, "checkSessionExpired", strMsg );

                forward( req, res, sUrl );
            }
            catch( IOException ioEx ){
                log.writeTrace( Log.ERROR, this, "checkSessionExpired", "IOException al enviar a la página de sesión expirada " );
                ioEx.printStackTrace();
            }
            catch( ServletException svEx ){
                log.writeTrace( Log.ERROR, this, "checkSessionExpired", "ServletException al enviar a la página de sesión expirada" );
                svEx.printStackTrace();
            }
            
            // Returns true even if the forward failed, so callers must stop processing either way.
            return true;
        }
        
        return false;
    }
    
    /**
    * Hace un forward a la URL recibida, usando el wrapper de vista del
    * content type esperado si lo hay.
    * @param req The servlet request we are processing
    * @param res The servlet response we are producing
    * @param action URL de la vista a la que salir de esta pagina
    * @exception IOException if an input/output error occurs
    * @exception ServletException if a servlet exception occurs
    */
    public void forward( HttpServletRequest req, HttpServletResponse res, String action )
        throws ServletException, IOException{

        Log log = getLog();
        String destURL = null;
        
        // Extraer content type esperado.
        String contentType = getExpectedContentType( req );
        
        // Headers de la respuesta
        addP3PHeaders( res );
        addContentTypeHeaders( res, contentType );

        // Only the exact string "text/html" skips the wrapper lookup; "text/html; charset=..."
        // goes through getViewWrapper.
        if( "text/html".equals( contentType ) ){
            // 1.- Content type pedido
            destURL = action;
        }else{
            // 2.- Content type que requiere wrapper
            // Si no es un document view, hay que wrappear la página...
            String strWrapperUrl = getViewWrapper( contentType );
            
            // Si hay un wrapper para el content type de la respuesta...
            if( strWrapperUrl == null || "".equals( strWrapperUrl.trim() ) ){
                // Si no se ha definido, tirar por defecto.
                destURL = action;
            }else{
                // Establecer la vista original como atributo de la req.
                req.setAttribute( ORIGINAL_RESPONSE_VIEW_PARAM, action );
                
                // Si el wrapper tiene una URL a la que redirigir... forward!
                destURL = strWrapperUrl;
            }
        }

        if( action != null && action.equals( destURL ) == false ){
           log.writeTrace( Log.DEBUG, this, "forward", new StringBuffer( "Wrapper in use!\tViewUrl='" ).append(action).append("'").append(Log.LS)
                        .append( "\tWrapperUrl='" ).append(destURL).append("'").append(Log.LS)
                        .append( "Forwarding to wrapper..." ).toString()
           );
        }else{
            log.writeTrace( Log.DEBUG, this, "forward", new StringBuffer( "Forwarding to " ).append( destURL ).append( "..." ).toString() );
        }
            
        // Controlar error: URL nula
        if( destURL == null || "".equals( destURL ) ){
            destURL = MOSTRAR_ERROR;
            log.writeTrace( Log.DEBUG, this, "forward", new StringBuffer( "Null URL! Redirectiong to " ).append( destURL ).append( "..." ).toString() );
        }
        
        // Encondear url a destino
        try{
            destURL = res.encodeURL( destURL );
            getServletContext().getRequestDispatcher( destURL ).forward( req, res );
        }catch( Throwable th ){
            log.writeTrace( Log.ERROR, this, "forward", new StringBuffer( "Error ejecutando forward:" ).append( JFactoryException.getStackTrace( th ) ).toString() );
            String errAction = getUrl( MOSTRAR_ERROR );
            
            // Stops the recursion: when the error page itself fails, the nested call receives
            // errAction as its action, so this test is false and nothing more is forwarded.
            if( errAction != null && !errAction.equals( action ) ){
                log.writeTrace( Log.ERROR, this, "forward", "Redirijo a la página de error..." );
                forward( req, res, errAction );
            }
        }
    }
    
    public static void addNoCacheHeaders( HttpServletResponse res ){
        try{
            res.addHeader   ( PRAGMA_HEADER_KEY, PRAGMA_HEADER_VALUE );
            res.setHeader   ( CACHECONTROL_HEADER_KEY, CACHECONTROL_HEADER_VALUE );
            res.setHeader   ( EXPIRES_HEADER_KEY, EXPIRES_HEADER_VALUE );
        }catch( Exception ex ){
            // Control de excepción: capada solución.
        }
    }
    
    public static void addP3PHeaders( HttpServletResponse res ){
        try{
            res.addHeader( P3P_HEADER_KEY, P3P_HEADER_VALUE );
        }catch( Exception ex ){
        }
    }
    
    public static void addContentTypeHeaders( HttpServletResponse res, String type ){
        try{
            // Si el type es un "text"... añadir codigo-charset-name
            if( type.startsWith( "text/" ) ){
                type += CONTENT_TYPE_HEADER_SUFFIX;
            }
            res.setContentType( type );
            res.setLocale( CONTENT_LOCALE );
        }catch( Exception ex ){
            // Control de excepción: capada solución.
        }
    }
    
    /**
    * Helper que indica si es una petición multipart.
    */
    public static boolean isMultipart( HttpServletRequest req ){
        try{
            boolean multipart   = false;
            String contentType  = null;
            String headerType     = req.getHeader( "Content-Type" );
            String servletReqType = req.getContentType();

            // Resolver ambigüedades
            if( headerType == null && servletReqType != null ){
                contentType = servletReqType;
            }else if( servletReqType == null && headerType != null ){
                contentType = headerType;
            }else if( headerType != null && servletReqType != null ){
                // When both are present the longer value wins; on equal length the servlet API
                // value is used.
                contentType = ( headerType.length() <= servletReqType.length() ? servletReqType : headerType );
            }
            
            // Identificar multipart en base al content type
            if( contentType != null && contentType.toLowerCase().startsWith( "multipart/form-data" ) ){
                multipart = true;
            }
            
            return multipart;
        }catch( Exception ex ){
            // Control de excepción
            return false;
        }
    }

    /**
     * Obtiene el content type esperado, primero como parámetro y luego
     * como atributo de la petición; por defecto text/html.
     */
    public static String getExpectedContentType( ServletRequest req ){
        String retVal = "text/html";
        
        // Se mira primero el parámetro...
        String strExpected = req.getParameter( EXPECTED_CONTENT_TYPE_PARAM );
        
        // ...si no existe...
        if( strExpected == null ){
            // ...hay que volver a mirarlo como atributo.
            strExpected = (String) req.getAttribute( EXPECTED_CONTENT_TYPE_PARAM );
        }
        
        // ...si tampoco existe, text/html
        if( strExpected == null ){
            strExpected = retVal;
        }
        
        return strExpected;
    }

    /**
     * Extrae el certificado del cliente de los atributos de la petición,
     * o por reflexión en el servidor de aplicaciones de Oracle.
     */
    public static X509Certificate getClientCertificate( HttpServletRequest req ){
        X509Certificate cert  = null;
        String certEncoded = null;
        X509Certificate x509Cert = null;

        try {
            // Extraer certificado de atributo de la petición (cliente).
            Object objCert = req.getAttribute( "javax.servlet.request.X509Certificate" );
            
            // Extraer certificado de otros atributos. Nunca de una cabecera:
            // la envía el cliente y no prueba que tenga el certificado.
            if( objCert == null ){
                objCert = req.getAttribute( "java.security.cert.X509Certificate" );
            }
            if( objCert == null ){
                objCert = req.getAttribute( "javax.net.ssl.peer_certificates" );
            }
            
            // En el servidor de Oracle getSSLCert() se invoca por reflexión.
            if( objCert == null ){
                Class cl = req.getClass();
                // The reflective lookup is tried only for requests of exactly this class; if it
                // fails, the failure is logged at TRACE and treated as no certificate.
                if( cl.getName().equals("com.evermind.server.http.AJPHttpServletRequest")==true )
                {
                    try {
                        Class[] parametros = new Class[0]                      ;
                        Method getmethod    = cl.getMethod("getSSLCert",parametros);
                        Object  sSLCert   = getmethod.invoke(req,null)         ;
                        if(sSLCert!=null){
                        	objCert = sSLCert.getClass().getMethod("getBytes",parametros)
                        	.invoke(sSLCert,null);
                        }
                    }catch(Throwable e){
                        getLog().writeTrace(Log.TRACE,"BaseServletController", "getClientCertificate",
                                new StringBuffer().append("Exception in reflection invocation. "
                                        ).append(cl).append(Log.LS).append(". Exception: "
                                        ).append(Text.getStackTrace(e)).toString()
                        );
                    }
                }
            }
            // Verificar si hay certificados cliente para esta sesión.
            //
            if( objCert != null ){
                if( objCert instanceof X509Certificate[] ){
                    X509Certificate[] certs = (X509Certificate[]) objCert;
                    // Only the first element of an array is used; an empty array throws, which is
                    // caught below and yields null.
                    x509Cert = certs[0];
                }else if( objCert instanceof X509Certificate ){
                    x509Cert = (X509Certificate) objCert;
                }else if( objCert instanceof String ){
                    certEncoded = (String) objCert;
                }else if( objCert instanceof byte[] ){
                    // Could be Oracle's AJPHttpServletRequest.getSSLCert().getBytes().
                    certEncoded = new String( (byte[])objCert, "iso-8859-1" );
                }
            }
            if( x509Cert == null && certEncoded != null ){
                // Si no empieza por la cabecera PEM, envolverlo con "BEGIN.../END..."
                if( certEncoded.indexOf("-----BEGIN CERTIFICATE-----")!=0) {
                    // The extra 128 chars cover the 28-char header and the 27-char footer added
                    // below.
                    StringBuffer b = new StringBuffer(128+certEncoded.length());
                    
                    b.append("-----BEGIN CERTIFICATE-----\n").append(certEncoded)
                             .append("\n-----END CERTIFICATE-----\n");
                    certEncoded = b.toString();
                }
                
                // Generar el certificado X.509 a partir del texto.
                byte[] tmp = certEncoded.getBytes("iso-8859-1");
                ByteArrayInputStream is = new ByteArrayInputStream(tmp);
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                x509Cert = (X509Certificate)cf.generateCertificate(is);
                is.close();
            }
            // Set only after the whole chain succeeds; any exception makes the method return null.
            cert  = x509Cert;
        }catch( Exception ex ){
            ex.printStackTrace();
            x509Cert = null;
        }
        return cert;
    }

    public static Log getLog(){
        return PropApplication.getLog();
    }

    public static Log getLog(HttpServletRequest req){
        return PropApplication.getLog();
    }

    /**
     * Establece un identificador de sesión por hilo. Lo que facilita la escritura de logs.
     *
     * @param req The servlet request we are processing
     * @param res The servlet response we are producing
     * @exception IOException if an input/output error occurs
     * @exception ServletException if a servlet exception occurs
     */
    public void service( HttpServletRequest req, HttpServletResponse res )
         throws ServletException, IOException    {
    // Establecer el identificador de sesión por HILO(Thread).
    // (getSession() creará la sesión si no existe)
    String sessionId = req.getSession( true ).getId();
    
    String contextPath = req.getContextPath();
    // An empty context path is logged as "root" and a leading slash is stripped. For example, host
    // "node1.dominio" with context "/tienda" gives "[node1>tienda]".
    if( contextPath == null || "".equals( contextPath ) ){
         contextPath = "root";
    }else if( contextPath.startsWith("/") ){
         contextPath = contextPath.substring( 1 );
    }
    
    String serverName = req.getServerName();
    // Keeps only the part of the host name before the first dot.
    int dotAt = serverName.indexOf(".");
    if( dotAt >= 0 ){
         serverName = serverName.substring(0,dotAt);
    }
    
    String application = new StringBuffer( 32 ).append( "[" ).append( serverName ).append( ">" ).append( contextPath ).append( "]" ).toString();
    
    // Guardar identificadores de sesión y applicación
    Log.THREAD_LOCAL_SESSION_ID.set( sessionId );
    Log.THREAD_LOCAL_APPLICATION.set( application );
    
    super.service(req,res);

    // Eliminar identificadores de sesión y applicación
    Log.THREAD_LOCAL_SESSION_ID.set( null );
    Log.THREAD_LOCAL_APPLICATION.set( null );
    }
}
