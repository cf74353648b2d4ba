/*
 * Checks the Spanish identifier and key utilities against values the test computes itself: NIF and
 * NIE letters from the LETRAS table, CIF control characters from controlCif, and bank account
 * check digits from dcCcc. MD5 digests are compared with the JDK MessageDigest, Vigenere is
 * checked by round trip, and generated passwords by alphabet, length and uniqueness. The two
 * static helpers hold the reference arithmetic, so each test builds a valid input from them and
 * makes an invalid one by shifting the expected digit or letter by one.
 */
package jfactory.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.HashSet;

import org.junit.Test;

/** Comprobaciones de identificadores y claves: CifNif, CCC, MD5, Vigenere y PasswordGenerator. */
public class ChecksTest {

	/**
	 * Indexed by the 8-digit number modulo 23; for example 25470736 % 23 = 7 selects 'F', so
	 * 25470736F is valid.
	 */
	static final String LETRAS = "TRWAGMYFPDXBNJZSQVHLCKE";

	/** Digito de control de un CIF para los 7 digitos dados (0-9). */
	static int controlCif(String d) {
		int suma = 0;
		for (int i = 0; i < 7; i++) {
			int v = d.charAt(i) - '0';
			// Digits at even indexes are doubled and their two decimal digits added, and odd
			// indexes are added as they are; for 8291722 that is 7+2+9+1+5+2+4 = 30, giving
			// control 0, which matches b82917220 in cifNifMain.
			suma += (i % 2 == 0) ? (2 * v) / 10 + (2 * v) % 10 : v;
		}
		// The outer % 10 turns a sum that is already a multiple of 10 into 0 instead of 10.
		return (10 - suma % 10) % 10;
	}

	/** Digito de control de CCC sobre 10 cifras con los pesos oficiales. */
	static char dcCcc(String diez) {
		int[] pesos = {1, 2, 4, 8, 5, 10, 9, 7, 3, 6};
		int s = 0;
		for (int i = 0; i < 10; i++) s += (diez.charAt(i) - '0') * pesos[i];
		// A remainder of 0 gives k = 11, which maps to 0, and k = 10 maps to 1; for 0021000418 the
		// weighted sum is 95, 95 % 11 = 7 and k = 4, the '4' expected later in
		// cccDigitosYFormatos.
		int k = 11 - s % 11;
		return (char) ('0' + (k == 11 ? 0 : k == 10 ? 1 : k));
	}

	@Test public void cifNifMain() throws Exception {
		// System.err is swapped for a UTF-8 buffer because main reports there; the finally
		// restores it even if main throws, so later output still reaches the real stream.
		PrintStream err = System.err;
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		System.setErr(new PrintStream(salida, true, "UTF-8"));
		try {
			CifNif.main(new String[0]);
		} finally {
			System.setErr(err);
		}
		String s = salida.toString("UTF-8");
		String[] nifs = {"25470736F", "00000000T", "11111111H", "22222222k"};
		for (int i = 0; i < nifs.length; i++) {
			// Validity is recomputed, not hard-coded: 00000000T and 11111111H match (indexes 0 and
			// 18), while 22222222k fails because 22222222 % 23 = 13 selects 'J'.
			boolean valido = LETRAS.charAt(Integer.parseInt(nifs[i].substring(0, 8)) % 23) == nifs[i].charAt(8);
			assertTrue(s, s.contains("El NIF " + nifs[i] + " isValidNIF: " + valido));
		}
		assertTrue(s.contains("El CIF: b82917220 validate: No Error"));
		assertTrue(s.contains("El CIF: 25470736F validate: No Error: SubCode='null'; Message='null'. getType: 0 getOrigen: NIF Espa\u00f1ol"));
		assertTrue(s.contains("*********** CifNif*********FIN"));
	}

	@Test public void nifYNie() {
		// Adding 100000000 and dropping the first character zero-pads n to 8 digits, so 1234567
		// becomes 01234567; the step gives 29 numbers below 99999999.
		for (int n = 1234567; n < 99999999; n += 3456789) {
			assertTrue(CifNif.isValidNIF(String.valueOf(100000000 + n).substring(1) + LETRAS.charAt(n % 23)));
			CifNif ok = new CifNif(String.valueOf(100000000 + n).substring(1) + LETRAS.charAt(n % 23));
			assertFalse(ok.validate().getError());
			assertEquals(CifNif.ES_NIF, ok.getType());
			// (n + 1) % 23 always picks a different letter from the right one, so this NIF must
			// fail.
			CifNif mal = new CifNif(String.valueOf(100000000 + n).substring(1) + LETRAS.charAt((n + 1) % 23));
			assertTrue(mal.validate().getError());
		}
		int nie = 1234567;
		// A lower-case x prefix is accepted, and the letter comes from the 7 digits alone: 1234567
		// % 23 = 19.
		CifNif x = new CifNif("x" + nie + LETRAS.charAt(nie % 23));
		assertFalse(x.validate().getError());
		assertEquals("NIF Extranjero con NIE", x.getOrigen());
		assertTrue(new CifNif("X" + nie + LETRAS.charAt((nie + 5) % 23)).validate().getError());
		assertTrue(new CifNif("1234567").validate().getError());
		assertNull(CifNif.getLetter("123"));
		// Los metodos estaticos con un identificador corto y un apellido de menos de tres letras.
		assertFalse(CifNif.isValidCIFNIF("1234"));
		// The instance and static anagrams must agree even though the surname differs in case.
		assertEquals(new CifNif("25470736F", null, "Li").getAnagrama(), CifNif.getAnagrama("25470736F", "LI"));
	}

	@Test public void cif() {
		String[] bases = {"8291722", "5881850", "0000000", "9999999"};
		for (int i = 0; i < bases.length; i++) {
			int c = controlCif(bases[i]);
			CifNif nacional = new CifNif("B" + bases[i] + c);
			assertFalse(bases[i], nacional.validate().getError());
			assertEquals(CifNif.ES_CIF, nacional.getType());
			assertEquals("CIF Nacional", nacional.getOrigen());
			// The next digit modulo 10 must be rejected.
			assertTrue(new CifNif("B" + bases[i] + (c + 1) % 10).validate().getError());
			// The S, P and A prefixes take the control as a letter: digit 0 becomes J, and 1 to 9
			// become A to I.
			String letra = String.valueOf("JABCDEFGHI".charAt(c));
			assertEquals("CIF Organismo Administracion Estado", new CifNif("S" + bases[i] + letra).getOrigen());
			assertEquals("CIF Organismo Adiministracion Local o Auton\u00f3mica", new CifNif("P" + bases[i] + letra).getOrigen());
			assertEquals("CIF Extranjero", new CifNif("A" + bases[i] + letra).getOrigen());
			assertTrue(new CifNif("S" + bases[i] + "JABCDEFGHI".charAt((c + 1) % 10)).validate().getError());
		}
	}

	@Test public void cccDigitosYFormatos() {
		// The second account has short parts to check zero padding: entity 49 becomes 0049 and
		// account 12345 becomes 0000012345.
		String[][] cuentas = {{"2100", "0418", "0200051332"}, {"49", "1500", "12345"}, {"0182", "5595", "0201504514"}};
		for (int i = 0; i < cuentas.length; i++) {
			// Pads on the left by taking from a string of zeros as many as are missing.
			String ent = "0000".substring(cuentas[i][0].length()) + cuentas[i][0];
			String cue = "0000000000".substring(cuentas[i][2].length()) + cuentas[i][2];
			// The first digit covers "00" plus entity and office, 10 digits in all; the second
			// covers the padded account.
			char d1 = dcCcc("00" + ent + cuentas[i][1]), d2 = dcCcc(cue);
			CCC ccc = new CCC(cuentas[i][0], cuentas[i][1], d1, d2, cuentas[i][2]);
			assertEquals(d1, ccc.calculateDCSucursal());
			assertEquals(d2, ccc.calculateDCCuenta());
			assertTrue(ccc.isValid());
			// This is the 20-digit form the CCC must print and parse back: padded entity, office,
			// both check digits, padded account.
			String occb = ent + cuentas[i][1] + d1 + d2 + cue;
			assertEquals(occb, ccc.toString());
			assertEquals(ent + "/" + cuentas[i][1] + " " + d1 + d2 + " " + cue, ccc.toFormattedString());
			assertEquals(ccc, CCC.valueOf(occb));
			assertEquals(ccc, CCC.valueOf(ccc.toString("-"), "-"));
			// Replacing the account digit with the next one modulo 10 must make isValid fail.
			assertFalse(new CCC(cuentas[i][0], cuentas[i][1], d1, (char) ('0' + (d2 - '0' + 1) % 10), cuentas[i][2]).isValid());
			// Digitos desconocidos: solo se admiten con isValid(true).
			assertTrue(new CCC(cuentas[i][0], cuentas[i][1], '*', d2, cuentas[i][2]).isValid(true));
			assertFalse(new CCC(cuentas[i][0], cuentas[i][1], '*', d2, cuentas[i][2]).isValid());
		}
		// calculateDCSucursal ignores the stored '*' and recomputes 4 from entity and office.
		assertEquals('4', new CCC("2100", "0418", '*', '*', "0200051332").calculateDCSucursal());
		// A letter in the entity and an 11-digit account are both rejected.
		assertFalse(new CCC("21A0", "0418", '4', '5', "0200051332").isValid());
		assertFalse(new CCC("2100", "0418", '4', '5', "10200051332").isValid());
	}

	@Test public void md5DeLasDosImplementaciones() throws Exception {
		// The private constructor, update and computeDigest are reached by reflection so the
		// streaming path is checked beside the static getHash.
		Constructor c = MD5.class.getDeclaredConstructor();
		Method update = MD5.class.getDeclaredMethod("update", byte[].class, int.class, int.class);
		Method digest = MD5.class.getDeclaredMethod("computeDigest");
		c.setAccessible(true);
		update.setAccessible(true);
		digest.setAccessible(true);
		// Lengths sit around the 64-byte MD5 block: up to 55 bytes the padding and 8-byte length
		// fit in one block, 56 to 63 need a second, 64 and 65 cross a block edge, and 0 and 1000
		// cover empty and multi-block input.
		int[] longitudes = {0, 3, 55, 56, 63, 64, 65, 1000};
		for (int i = 0; i < longitudes.length; i++) {
			byte[] datos = new byte[longitudes[i]];
			for (int j = 0; j < datos.length; j++) datos[j] = (byte) (j * 31 + 7);
			StringBuffer esperado = new StringBuffer();
			byte[] d = MessageDigest.getInstance("MD5").digest(datos);
			// Expected text is upper-case hex, two characters per byte, the form both
			// implementations must return.
			for (int j = 0; j < d.length; j++) esperado.append(String.format("%02X", d[j] & 0xFF));
			assertEquals(esperado.toString(), MD5.getHash(datos));
			Object propio = c.newInstance();
			update.invoke(propio, datos, 0, datos.length);
			assertEquals(esperado.toString(), Text.digestToString((byte[]) digest.invoke(propio)));
		}
		assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5.getHash("abc"));
	}

	@Test public void vigenere() {
		// 'K' (75) + 'A' (65) = 140; 140 % 91 + 32 = 81 = 'Q'
		assertEquals("Q", Vigenere.encrypt("K", "A"));
		// The text mixes letters, digits and punctuation, including quote and backslash, so they
		// all pass through encryption and back.
		String texto = "Texto de prueba: 0123456789 !\"#$%&'()*+,-./ zZ[\\]^_`";
		// Keys of one character, of several, and of twice the text length.
		String[] claves = {"k", "clave", texto + texto};
		for (int i = 0; i < claves.length; i++) {
			String cifrado = Vigenere.encrypt(claves[i], texto);
			assertEquals(texto.length(), cifrado.length());
			assertFalse(texto.equals(cifrado));
			assertEquals(texto, Vigenere.decrypt(claves[i], cifrado));
		}
		// La clave se repite a lo largo del texto.
		assertEquals(Vigenere.encrypt("abab", "wxyz"), Vigenere.encrypt("ab", "wxyz"));
	}

	@Test public void passwordGenerator() {
		String alfabeto = "ABCEFGHJKMNPRSTUVWXYZabcdefghkmnpqrstuvwxyz23456789", especiales = ".*:";
		HashSet vistos = new HashSet();
		for (int i = 0; i < 300; i++) {
			// Even rounds use the default, which must give 8 characters with exactly one special;
			// odd rounds ask for 12 with up to 3 specials.
			String pw = (i % 2 == 0) ? PasswordGenerator.generatePassword() : PasswordGenerator.generatePassword(12, 3);
			int largo = (i % 2 == 0) ? 8 : 12, nEsp = 0;
			assertEquals(largo, pw.length());
			// First and last characters must come from the alphabet, never a special.
			assertTrue(pw, alfabeto.indexOf(pw.charAt(0)) >= 0 && alfabeto.indexOf(pw.charAt(largo - 1)) >= 0);
			for (int j = 0; j < largo; j++) {
				if (especiales.indexOf(pw.charAt(j)) >= 0) nEsp++;
				else assertTrue(pw, alfabeto.indexOf(pw.charAt(j)) >= 0);
			}
			assertTrue(pw, nEsp >= 1 && nEsp <= ((i % 2 == 0) ? 1 : 3));
			vistos.add(pw);
		}
		// The set holds all 300 only if no password repeats.
		assertEquals(300, vistos.size());
	}
}
