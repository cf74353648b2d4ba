package jfactory.util;

import java.util.Base64;

/**
 * Codifica en BASE64, sin saltos de linea.
 */
public final class BASE64Encoder {

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
