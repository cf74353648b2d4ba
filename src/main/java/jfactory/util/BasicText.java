package jfactory.util;

/**
 * Utilidades basicas de tratamiento de texto.
 */
public class BasicText {

	/** Ajusta el texto a <code>size</code> caracteres rellenando con blancos por la derecha. */
	public static String changeSize(CharSequence text, int size) {
		return changeSize(text, size, ' ', true);
	}

	/** Ajusta el texto a <code>size</code> caracteres rellenando con <code>pad</code> por la derecha. */
	public static String changeSize(CharSequence text, int size, char pad) {
		return changeSize(text, size, pad, true);
	}

	/**
	 * Ajusta el texto a <code>size</code> caracteres, rellenando con <code>pad</code> o cortando.
	 * Con <code>left</code> a true el texto queda a la izquierda (se rellena o corta por la derecha);
	 * a false queda a la derecha (se rellena o corta por la izquierda).
	 */
	public static String changeSize(CharSequence text, int size, char pad, boolean left) {
		String s = (text == null) ? "" : text.toString();
		int len = s.length();
		if (len >= size) {
			return left ? s.substring(0, size) : s.substring(len - size);
		}
		StringBuffer sb = new StringBuffer(size);
		for (int i = len; i < size; i++) {
			sb.append(pad);
		}
		return left ? s + sb : sb.append(s).toString();
	}
}
