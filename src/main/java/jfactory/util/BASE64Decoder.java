package jfactory.util;

import java.util.Base64;

/**
 * Decodifica un texto en BASE64.
 */
public final class BASE64Decoder {

	public static byte[] decode(String data) {
		return Base64.getMimeDecoder().decode(data);
	}
}
