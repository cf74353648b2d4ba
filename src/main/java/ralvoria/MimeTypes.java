package ralvoria;

import java.net.URLConnection;

/**
 * Tipos MIME de los ficheros segun su nombre (el mapa de nombres de ficheros del JDK).
 */
public class MimeTypes {

    public static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";

    public static String getContentType(String fileName) {
        String type = URLConnection.getFileNameMap().getContentTypeFor(fileName);
        return type == null ? DEFAULT_CONTENT_TYPE : type;
    }
}
