package jfactory.util;

/**
 * Utilidades de tratamiento de texto.
 */
public class Text extends BasicText {

	private static final char[] HEXA = "0123456789ABCDEF".toCharArray();

	/** Quita las comillas (simples o dobles) que rodean al texto; el resto lo deja como esta. */
	public static String removeQuotes(String text) {
		if (text != null && text.length() >= 2) {
			char first = text.charAt(0);
			if ((first == '"' || first == '\'') && text.charAt(text.length() - 1) == first) {
				return text.substring(1, text.length() - 1);
			}
		}
		return text;
	}

	/** Devuelve el resumen como cadena hexadecimal en mayusculas. */
	public static String digestToString(byte[] digest) {
		StringBuffer sb = new StringBuffer(digest.length * 2);
		for (int i = 0; i < digest.length; i++) {
			sb.append(HEXA[(digest[i] >> 4) & 0x0F]).append(HEXA[digest[i] & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * Sustituye todas las apariciones de <code>find</code> en <code>text</code> por <code>replace</code>
	 * a partir de la posicion <code>fromIndex</code>, distinguiendo o no mayusculas.
	 */
	public static String replaceAllSubstring(String text, String find, String replace, boolean caseSensitive, int fromIndex) {
		if (text == null || find == null || find.length() == 0) {
			return text;
		}
		String where = caseSensitive ? text : text.toLowerCase();
		String what = caseSensitive ? find : find.toLowerCase();
		StringBuffer sb = new StringBuffer(text.substring(0, Math.min(fromIndex, text.length())));
		int from = fromIndex;
		int idx;
		while ((idx = where.indexOf(what, from)) >= 0) {
			sb.append(text.substring(from, idx)).append(replace);
			from = idx + find.length();
		}
		if (from < text.length()) {
			sb.append(text.substring(from));
		}
		return sb.toString();
	}

	/** Devuelve la traza de la pila de la excepcion como texto. */
	public static String getStackTrace(Throwable throwable) {
		return JFactoryException.getStackTrace(throwable);
	}
}
