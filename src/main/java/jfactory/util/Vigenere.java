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
		
		int k1 = k.length();
		int t1 = t.length();
		if (k1 > t1)
		{
			em.append(tt);
			for (i = 0; i < k1/t1; i++)
				em.append(tt);
			tt.append(em);
		}
		for (i = 0; i < k1; i++)
		{
			char kt = k.charAt(i);
			char ct = tt.charAt(i);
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
		int k1 = k.length();
		int t1 = t.length();
		if (k1 > t1)
		{
			em.append(tt);
			for (i = 0; i < k1/t1; i++)
				em.append(tt);
			tt.append(em);
		}
		for (i = 0; i < k1; i++)
		{
			char kt = k.charAt(i);
			char ct = tt.charAt(i);
			p = ((kt - zero - ct + 4 * n) % n);
			if (p < zero)
				p+= n;
			r.append(new Character((char)(p)));
		}
		return r.toString();
	}
}
