package jfactory.net;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import jfactory.util.BASE64Encoder;
import jfactory.util.DummieLog;
import jfactory.util.Propiedades;

/** Un servidor HTTP y uno HTTPS (con certificado de cliente) en 127.0.0.1 que devuelven en gzip
 *  "METODO ruta query|Cookie|Content-Type\n" seguido del cuerpo recibido. */
public class StatefulHttpsClientTest {

    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    static final String TOKEN = "--" + "-------------------7dcc6684cc666666efefef";
    static HttpServer http;
    static HttpsServer https;
    static String ks;

    @BeforeClass public static void arrancar() throws Exception {
        ks = new File(tmp.getRoot(), "ks.p12").getPath();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", ks,
            "-storetype", "PKCS12", "-storepass", "secreto", "-alias", "srv", "-dname", "CN=127.0.0.1",
            "-ext", "SAN=dns:servidor.example", "-keyalg", "RSA", "-validity", "2").inheritIO().start();
        assertEquals(0, p.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(ks), "secreto".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secreto".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ctx) {
            public void configure(HttpsParameters params) {
                SSLParameters sp = getSSLContext().getDefaultSSLParameters();
                sp.setNeedClientAuth(true);
                params.setSSLParameters(sp);
            }
        });
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", ex -> {
                byte[] body = ex.getRequestBody().readAllBytes();
                if (ex.getRequestURI().getPath().equals("/error")) {
                    ex.sendResponseHeaders(500, -1);
                    ex.close();
                    return;
                }
                Headers h = ex.getRequestHeaders();
                String cab = ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + " " + ex.getRequestURI().getRawQuery()
                    + "|" + h.getFirst("Cookie") + "|" + h.getFirst("Content-Type") + "\n";
                ex.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
                ex.getResponseHeaders().add("Content-Encoding", "gzip");
                ex.sendResponseHeaders(200, 0);
                GZIPOutputStream gz = new GZIPOutputStream(ex.getResponseBody());
                gz.write(cab.getBytes("iso-8859-1"));
                gz.write(body);
                gz.close();
            });
            s.start();
        }
    }

    @AfterClass public static void parar() {
        http.stop(0);
        https.stop(0);
    }

    static StatefulHttpsClient cliente(boolean strict) {
        Propiedades p = new Propiedades();
        p.putString(StatefulHttpsClientFactory.CLAVE_KEY_STORE, ks);
        p.putString(StatefulHttpsClientFactory.CLAVE_KEY_STORE_PASSWORD, "secreto");
        p.putString(StatefulHttpsClientFactory.CLAVE_TRUST_STORE, ks);
        p.putString(StatefulHttpsClientFactory.CLAVE_TRUST_STORE_PASSWORD, "secreto");
        DummieLog log = new DummieLog();
        return new StatefulHttpsClient(new StatefulHttpsClientFactory(p, log), p, strict, log);
    }

    static String url(HttpServer s, String ruta) {
        return (s == https ? "https" : "http") + "://127.0.0.1:" + s.getAddress().getPort() + ruta;
    }

    static String cuerpo(String respuesta) {
        return respuesta.substring(respuesta.indexOf('\n') + 1);
    }

    @Test public void getConQueryMapaYCookie() {
        StatefulHttpsClient c = cliente(true);
        assertEquals("GET /a q=a%20b|null|null\n", c.doGet(url(http, "/a"), "q=a%20b"));
        HashMap params = new HashMap();
        params.put("x", "c d");
        String r = c.doGet(url(http, "/b?q=a%20b"), params);
        assertTrue(r, r.startsWith("GET /b ") && r.contains("q=a+b") && r.contains("x=c+d") && r.contains("|sid=abc|"));
        assertNull(c.doRawGet(url(http, "/error")));
    }

    @Test public void posts() throws Exception {
        StatefulHttpsClient c = cliente(true);
        assertEquals("POST /p null|null|application/x-www-form-urlencoded\na=1&b=2", c.doPost(url(http, "/p?a=1"), "b=2"));
        byte[] bin = {0, 1, (byte) 0xfb, (byte) 0xff};
        byte[] r = c.doRawPost(url(http, "/r"), bin);
        assertArrayEquals(bin, Arrays.copyOfRange(r, r.length - 4, r.length));

        ArrayList lista = new ArrayList(Arrays.asList("uno", Integer.valueOf(2)));
        String s = c.doSerializedPost(url(http, "/s"), lista);
        assertTrue(s, s.contains("|application/x-java-serialized-object\n"));
        assertEquals(lista, new ObjectInputStream(new ByteArrayInputStream(cuerpo(s).getBytes("iso-8859-1"))).readObject());

        byte[] cmd = {(byte) 0xfb, (byte) 0xff};
        String g = new String(c.doOCSPGet(url(http, "/ocsp"), cmd), "iso-8859-1");
        assertTrue(g, g.startsWith("GET /ocsp/" + URLEncoder.encode(BASE64Encoder.encode(cmd), "UTF-8") + " null|"));
        r = c.doOCSPPost(url(http, "/ocsp"), cmd);
        assertTrue(new String(r, "iso-8859-1").contains("|application/ocsp-request\n"));
        assertArrayEquals(cmd, Arrays.copyOfRange(r, r.length - 2, r.length));
    }

    @Test public void multipart() throws Exception {
        StatefulHttpsClient c = cliente(true);
        File a = tmp.newFile("a.txt"), b = tmp.newFile("b.zzz");
        Files.write(a.toPath(), "hola".getBytes());
        Files.write(b.toPath(), new byte[] {7});
        HashMap files = new HashMap(), nombres = new HashMap(), campos = new HashMap();
        files.put("doc", a.getPath());
        files.put("bin", b.getPath());
        nombres.put("doc", "a.txt");
        nombres.put("bin", "b.zzz");
        campos.put("campo", "valor");
        String r = cuerpo(c.doMultipartPost(url(http, "/m?q=a%20b"), files, nombres, campos));
        assertTrue(r, r.startsWith(TOKEN + "\r\n") && r.endsWith(TOKEN + "--\r\n"));
        assertTrue(r, r.contains("\r\nContent-Disposition: form-data; name=\"campo\"\r\n\r\nvalor\r\n" + TOKEN));
        assertTrue(r, r.contains("\r\nContent-Disposition: form-data; name=\"q\"\r\n\r\na b\r\n" + TOKEN));
        assertTrue(r, r.contains("; name=\"doc\"; filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\nhola\r\n" + TOKEN));
        assertTrue(r, r.contains("; name=\"bin\"; filename=\"b.zzz\"\r\nContent-Type: application/octet-stream\r\n\r\n\7\r\n" + TOKEN));
        File[] fds = new File("/proc/self/fd").listFiles();
        for (File fd : fds == null ? new File[0] : fds) {
            String abierto = fd.getCanonicalPath();
            assertFalse(abierto, abierto.equals(a.getCanonicalPath()) || abierto.equals(b.getCanonicalPath()));
        }

        HashMap mixto = new HashMap();
        mixto.put("campo", "valor");
        mixto.put("dato", new byte[] {1, 2});
        r = cuerpo(c.doMultipartPost(url(http, "/m"), mixto));
        assertTrue(r, r.contains("\r\nContent-Disposition: form-data; name=\"campo\"\r\n\r\nvalor\r\n" + TOKEN));
        assertTrue(r, r.contains("; name=\"dato\"; filename=\"[UNKNOWN]\"\r\nContent-Type: application/octet-stream\r\n\r\n\1\2\r\n" + TOKEN + "--\r\n"));
    }

    @Test public void httpsConAlmacenesYNombreDeHost() {
        String r = cliente(true).doGet(url(https, "/h"));
        assertTrue(r, r.startsWith("GET /h null|null|null\n"));
        String otroHost = "https://localhost:" + https.getAddress().getPort() + "/h";
        assertNull(cliente(true).doGet(otroHost));
        assertNotNull(cliente(false).doGet(otroHost));
    }

    /** El nombre del certificado vale en mayusculas o minusculas, con comodin de un nivel o como nombre alternativo. */
    @Test public void nombreDeHostDelCertificado() throws Exception {
        StatefulHttpsClient c = cliente(true);
        assertTrue(c.verify("Servidor.EXAMPLE", "servidor.example"));
        assertTrue(c.verify("www.servidor.example", "*.servidor.example"));
        assertFalse(c.verify("a.www.servidor.example", "*.servidor.example"));
        KeyStore store = KeyStore.getInstance(new File(ks), "secreto".toCharArray());
        java.security.cert.Certificate[] certs = {store.getCertificate("srv")};
        SSLSession s = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {SSLSession.class}, (o, m, a) -> certs);
        assertTrue(c.verify("servidor.example", s));
        assertTrue(c.verify("127.0.0.1", s));
        assertFalse(c.verify("localhost", s));
    }

    /** Los errores al serializar o deserializar el cliente llegan al que llama. */
    @Test public void serializacionConErrores() throws Exception {
        StatefulHttpsClient c = cliente(true);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        new ObjectOutputStream(bos).writeObject(c);
        // La tabla de la configuracion anuncia una entrada mas de las que lleva
        byte[] b = bos.toByteArray();
        b[new String(b, "iso-8859-1").indexOf("w\u0008") + 9]++;
        try {
            new ObjectInputStream(new ByteArrayInputStream(b)).readObject();
            fail("flujo danado leido");
        } catch (OptionalDataException e) {
        }
        Propiedades p = new Propiedades();
        p.put("objeto", new Object());
        try {
            new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(new StatefulHttpsClient(null, p, true, new DummieLog()));
            fail("valor no serializable escrito");
        } catch (NotSerializableException e) {
        }
    }
}
