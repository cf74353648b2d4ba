/*
 * Maps each key character with the text character at the same index into the 91 codes from zero to
 * last, one output character per key character.
 */
package jfactory.util;

public final class Vigenere
{
	// se codifica con los caracteres de la tabla ascii
	// desde zero (incluido) hasta last (excluido).
	private static int zero = 32;
	private static int last = 123;
	
	// encriptar
	public static final String encrypt(String t, String k)
	{
		StringBuffer em = new StringBuffer(48);
		StringBuffer r = new StringBuffer(48);
		StringBuffer tt = new StringBuffer(t);
		int i;
		
		int keyLength = k.length();
		int textLength = t.length();
		// A longer key gets copies of the text appended so charAt(i) stays in range; key length 5
		// and text length 2 grow the text to 8.
		if (keyLength > textLength)
		{
			em.append(tt);
			for (i = 0; i < keyLength/textLength; i++)
				em.append(tt);
			tt.append(em);
		}
		for (i = 0; i < keyLength; i++)
		{
			char kt = k.charAt(i);
			char ct = tt.charAt(i);
			// Key 'A' (65) with text 'a' (97) gives 162 % 91 = 71, plus 32, which is 'g'.
			r.append(new Character((char)((kt + ct) % (last - zero) + zero)));
		}
		return r.toString();
	}
	
	// desencriptar
	public static final String decrypt(String t, String k)
	{
		int p = 0, i = 0;
		int n = last - zero;
		StringBuffer em = new StringBuffer(48);
		StringBuffer r = new StringBuffer(48);
		StringBuffer tt = new StringBuffer(t);
		int keyLength = k.length();
		int textLength = t.length();
		if (keyLength > textLength)
		{
			em.append(tt);
			for (i = 0; i < keyLength/textLength; i++)
				em.append(tt);
			tt.append(em);
		}
		for (i = 0; i < keyLength; i++)
		{
			char kt = k.charAt(i);
			char ct = tt.charAt(i);
			// Adding 4 * n keeps the dividend non-negative for ASCII key and text before the
			// modulo.
			p = ((kt - zero - ct + 4 * n) % n);
			if (p < zero)
				p+= n;
			r.append(new Character((char)(p)));
		}
		return r.toString();
	}
}
