package jfactory.net;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import jfactory.util.BASE64Encoder;
import jfactory.util.JFactoryException;
import jfactory.util.Log;
import jfactory.util.Propiedades;

/**
 * Factoria de los StatefulHttpsClient: crea las factorias de sockets SSL a partir de los
 * almacenes de claves y de confianza de la configuracion y da la autorizacion del proxy.
 */
public class StatefulHttpsClientFactory
{
    public static final String CLAVE_KEY_STORE = "jfactory.net.StatefulHttpsClientFactory.keyStore";
    public static final String CLAVE_KEY_STORE_PASSWORD = "jfactory.net.StatefulHttpsClientFactory.keyStorePassword";
    public static final String CLAVE_KEY_STORE_TYPE = "jfactory.net.StatefulHttpsClientFactory.keyStoreType";
    public static final String CLAVE_TRUST_STORE = "jfactory.net.StatefulHttpsClientFactory.trustStore";
    public static final String CLAVE_TRUST_STORE_PASSWORD = "jfactory.net.StatefulHttpsClientFactory.trustStorePassword";
    public static final String CLAVE_TRUST_STORE_TYPE = "jfactory.net.StatefulHttpsClientFactory.trustStoreType";
    public static final String CLAVE_USE_PROXY = "jfactory.net.StatefulHttpsClientFactory.useProxy";
    public static final String CLAVE_PROXY_USER = "jfactory.net.StatefulHttpsClientFactory.proxyUser";
    public static final String CLAVE_PROXY_PASSWORD = "jfactory.net.StatefulHttpsClientFactory.proxyPassword";

    private Propiedades config = null;
    private Log log = null;

    public StatefulHttpsClientFactory(Propiedades config, Log log)
    {
        this.config = config;
        this.log = log;
    }

    /**
     * Indica si las peticiones pasan por un proxy (el host y el puerto del proxy son los de la JVM:
     * http.proxyHost, https.proxyHost...).
     */
    public boolean useProxy()
    {
        // Only switches the proxy on. Host and port come from the JVM's proxy system properties.
        return config.getBoolean(CLAVE_USE_PROXY, false);
    }

    /**
     * Devuelve el valor completo de la cabecera Proxy-Authorization, o null si no hay usuario de proxy.
     */
    public String getProxyAuthorization()
    {
        String user = config.getString(CLAVE_PROXY_USER);

        if (user == null)
        {
            return null;
        }
        // The value is "Basic " plus the base64 of "user:password". A missing password gives
        // "user:". The bytes use the platform default charset.
        return "Basic " + BASE64Encoder.encode((user + ":" + config.getString(CLAVE_PROXY_PASSWORD, "")).getBytes());
    }

    /**
     * Crea la factoria de sockets SSL con los almacenes de la configuracion.
     *
     * @return La factoria, o null si no hay almacenes configurados o hay un error (se usa la de defecto).
     */
    public SSLSocketFactory createSSLSocketFactory()
    {
        String keyStore = config.getString(CLAVE_KEY_STORE);
        String trustStore = config.getString(CLAVE_TRUST_STORE);
        KeyManagerFactory kmf = null;
        TrustManagerFactory tmf = null;

        // With neither store configured, null lets callers keep the default factory.
        if (keyStore == null && trustStore == null)
        {
            return null;
        }

        try
        {
            if (keyStore != null)
            {
                // The same password opens the key store and recovers its private keys.
                char[] password = config.getString(CLAVE_KEY_STORE_PASSWORD, "").toCharArray();
                kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(loadKeyStore(keyStore, CLAVE_KEY_STORE_TYPE, password), password);
            }
            if (trustStore != null)
            {
                tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(loadKeyStore(trustStore, CLAVE_TRUST_STORE_TYPE, config.getString(CLAVE_TRUST_STORE_PASSWORD, "").toCharArray()));
            }

            SSLContext ctx = SSLContext.getInstance("TLS");
            // A null array makes the TLS context use the JDK's default key or trust managers.
            // Either store alone is enough.
            ctx.init(kmf == null ? null : kmf.getKeyManagers(), tmf == null ? null : tmf.getTrustManagers(), null);
            return ctx.getSocketFactory();
        }
        catch (Exception e)
        {
            // Any failure (missing file, wrong password or type) is logged and returns null
            // instead of throwing.
            log.writeTrace(Log.ERROR, this, "createSSLSocketFactory", JFactoryException.getStackTrace(e));
            return null;
        }
    }

    private KeyStore loadKeyStore(String file, String typeKey, char[] password) throws Exception
    {
        // The store type comes from the given key, or the JDK default type when it is not set.
        KeyStore ks = KeyStore.getInstance(config.getString(typeKey, KeyStore.getDefaultType()));
        InputStream in = new FileInputStream(file);

        try
        {
            ks.load(in, password);
        }
        finally
        {
            // The file is closed even when load fails.
            in.close();
        }
        return ks;
    }
}
