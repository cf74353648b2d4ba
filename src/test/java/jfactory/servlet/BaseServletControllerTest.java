package jfactory.servlet;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Un controlador de ejemplo en Jetty con su WEB-INF/lardero.xml; las paginas son un servlet en /pagina/*. */
public class BaseServletControllerTest {

    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    static Server server;

    public static class Controlador extends BaseServletController {
        /**
         * Loads the action map for this servlet's name, ctrl, as given in the ServletHolder.
         */
        public void init() {
            init(getServletName());
        }

        protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
            String accion = req.getParameter("accion");
            if ("CERTIFICADO".equals(accion)) {
                res.getWriter().print(getClientCertificate(req));
                return;
            }
            // Only the SESION action goes through checkSessionExpired. When that returns true, the
            // response already carries the expired-session page (see
            // sesionExpiradaYForwardFallido), so no forward follows.
            if (!"SESION".equals(accion) || !checkSessionExpired(req, res, "login")) {
                forward(req, res, getUrl(accion));
            }
        }
    }

    public static class Pagina extends HttpServlet {
        protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
            // Throwing here lets the test check that a failed forward ends at the MOSTRAR_ERROR
            // page.
            if ("/falla".equals(req.getPathInfo())) {
                throw new ServletException("pagina rota");
            }
            // The attribute stays null unless the request went through the view wrapper, which
            // sets it to the page being wrapped.
            res.getWriter().print(req.getPathInfo() + "|" + req.getAttribute(BaseServletController.ORIGINAL_RESPONSE_VIEW_PARAM));
        }
    }

    @BeforeClass public static void arrancar() throws Exception {
        File webInf = tmp.newFolder("WEB-INF");
        // In ctrl's block, a * in the action name matches the middle part and replaces the * in
        // the path. MOSTRAR_SESION_EXPIRADA and MOSTRAR_ERROR name the pages the controller falls
        // back to, and the view-wrapper entry serves requests that expect application/pdf.
        Files.write(new File(webInf, "lardero.xml").toPath(), (
            "<lardero>\n"
            + "<url-flow servlet-name=\"ctrl\">\n"
            + " <action name=\"MOSTRAR_LISTA\">/pagina/lista</action>\n"
            + " <action name=\"VER_*_LISTA\">/pagina/ver*</action>\n"
            + " <action name=\"EDITAR_*\">/pagina/editar*</action>\n"
            + " <action name=\"FALLA\">/pagina/falla</action>\n"
            + " <action name=\"MOSTRAR_SESION_EXPIRADA\">/pagina/expirada</action>\n"
            + " <action name=\"MOSTRAR_ERROR\">/pagina/error</action>\n"
            + "</url-flow>\n"
            + "<url-flow servlet-name=\"otro\"><action name=\"MOSTRAR_LISTA\">/pagina/otro</action></url-flow>\n"
            + "<view-wrapper content-type=\"application/pdf\">/pagina/wrapper</view-wrapper>\n"
            + "</lardero>\n").getBytes("UTF-8"));
        server = new Server();
        ServerConnector con = new ServerConnector(server);
        con.setHost("127.0.0.1");
        server.addConnector(con);
        // SESSIONS turns on session handling in the context, which the SESION action's check
        // relies on.
        ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
        ctx.setContextPath("/app");
        // The resource base is the temporary root, so the WEB-INF/lardero.xml written above is
        // this context's descriptor.
        ctx.setResourceBase(tmp.getRoot().getPath());
        ctx.addServlet(new ServletHolder("ctrl", Controlador.class), "/ctrl");
        ctx.addServlet(Pagina.class, "/pagina/*");
        server.setHandler(ctx);
        server.start();
    }

    @AfterClass public static void parar() throws Exception {
        server.stop();
    }

    static HttpURLConnection pedir(String query) throws IOException {
        // The connector was given no port, so the port it bound is read back from it.
        int puerto = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        return (HttpURLConnection) new URL("http://127.0.0.1:" + puerto + "/app/ctrl?" + query).openConnection();
    }

    static String leer(HttpURLConnection c) throws IOException {
        // Every page, the error page included, must come back with status 200.
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), "iso-8859-1");
    }

    @Test public void accionExactaConCabeceras() throws Exception {
        HttpURLConnection c = pedir("accion=MOSTRAR_LISTA");
        assertEquals("/lista|null", leer(c));
        assertEquals(BaseServletController.P3P_HEADER_VALUE, c.getHeaderField("P3P"));
        // Spaces are stripped because the header may be written with a space after the semicolon.
        assertEquals("text/html;charset=iso-8859-1", c.getContentType().replace(" ", ""));
    }

    @Test public void accionPatron() throws Exception {
        assertEquals("/verCLIENTES|null", leer(pedir("accion=VER_CLIENTES_LISTA")));
        // VER_ and _LISTA are cut from the ends, so the * takes LISTA_PRECIOS even though that
        // middle part itself contains LISTA.
        assertEquals("/verLISTA_PRECIOS|null", leer(pedir("accion=VER_LISTA_PRECIOS_LISTA")));
        assertEquals("/editarCLIENTE|null", leer(pedir("accion=EDITAR_CLIENTE")));
    }

    /** Sin URL (prefijo y sufijo solapados, o sin accion) se acaba en MOSTRAR_ERROR. */
    @Test public void accionSinUrlVaAlError() throws Exception {
        // VER_LISTA has 9 characters, while VER_ and _LISTA together need 10, so the pattern
        // cannot match; a request with no action fails the same way.
        assertEquals("/error|null", leer(pedir("accion=VER_LISTA")));
        assertEquals("/error|null", leer(pedir("otro=1")));
    }

    @Test public void tipoNoHtmlVaAlWrapper() throws Exception {
        HttpURLConnection c = pedir("accion=MOSTRAR_LISTA&EXPECTED_CONTENT_TYPE=application/pdf");
        // The wrapper page receives the original view /pagina/lista in the request attribute, and
        // the response takes the expected content type.
        assertEquals("/wrapper|/pagina/lista", leer(c));
        assertTrue(c.getContentType().startsWith("application/pdf"));
    }

    @Test public void sesionExpiradaYForwardFallido() throws Exception {
        // A fresh request carries no session cookie, so it counts as expired.
        assertEquals("/expirada|null", leer(pedir("accion=SESION")));
        // Pagina throws for /falla, yet the controller still answers 200 with the error page.
        assertEquals("/error|null", leer(pedir("accion=FALLA")));
    }

    /** Sin TLS no hay certificado de cliente, aunque la peticion lleve uno en la cabecera auth-cert. */
    @Test public void certificadoSoloDeTls() throws Exception {
        // Any certificate serves here; the first entry of the JDK's default trust store only fills
        // the header.
        KeyStore cacerts = KeyStore.getInstance(new File(System.getProperty("java.home"), "lib/security/cacerts"), "changeit".toCharArray());
        HttpURLConnection c = pedir("accion=CERTIFICADO");
        c.setRequestProperty("auth-cert", Base64.getEncoder().encodeToString(cacerts.getCertificate(cacerts.aliases().nextElement()).getEncoded()));
        assertEquals("null", leer(c));
    }
}
