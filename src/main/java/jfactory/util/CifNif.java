/*
 * Validates Spanish tax identifiers of nine characters, classifies them into a descriptive label
 * and computes the four-character anagram key derived from a NIF plus a name text. validate()
 * first runs the CIF checks (isValidCif, which tries the numeric control through isValidCifControl
 * and then the letter control through classifyCif) and falls back to classifyNif; whichever
 * succeeds writes the origin label. The origin field doubles as the "already classified" marker:
 * getType, getOrigen and getAnagrama call validate() lazily while it is null, so for an invalid
 * identifier they re-run validation on every call. The static helpers build throwaway instances.
 */
package jfactory.util;

import jfactory.exchange.ResultInfo;

/**
 * CifNif: utilidad para el trabajo con identificaciones fiscales de España:
 * CIF y NIF.
 *
 */

public class CifNif
{
	// Constantes publicas
	public static final int ES_NIF = 0;
	public static final int ES_CIF = 1;

	// Constantes privadas
	private static final String[] CONTROL_LETTERS = { "T", "R", "W", "A", "G",
			"M", "Y", "F", "P", "D", "X", "B", "N", "J", "Z", "S", "Q", "V",
			"H", "L", "C", "K", "E" };

	private static final String NIF_SPANISH_LABEL = "NIF Espa\u00f1ol";

	private static final String NIF_MINOR_LABEL = "NIF Menor de 14 a\u00f1os";

	private static final String NIF_SPANISH_NON_RESIDENT_LABEL = "NIF Espa\u00f1ol No Residente";

	private static final String NIF_FOREIGN_WITH_NIE_LABEL = "NIF Extranjero con NIE";

	private static final String NIF_FOREIGN_WITHOUT_NIE_LABEL = "NIF Extranjero sin NIE";

	private static final String CIF_NATIONAL_LABEL = "CIF Nacional";

	private static final String CIF_FOREIGN_LABEL = "CIF Extranjero";

	private static final String CIF_STATE_BODY_LABEL = "CIF Organismo Administracion Estado";

	private static final String CIF_LOCAL_BODY_LABEL = "CIF Organismo Adiministracion Local o Auton\u00f3mica";

	private static final String CIF_FICTITIOUS_LABEL = "CIF Ficticio";

	private static final String CIF_NON_RESIDENT_LABEL = "CIF No Residente";

	// Atributos privados
	private String identifier = null; // CIF o NIF
	private String anagramText = null; // Texto para anagrama
	private String anagramKey = null; // Anagrama
	/**
	 * Stays null until a CIF or NIF check succeeds; the getters use that null to decide whether to
	 * call validate().
	 */
	private String origin = null; // Etiqueta detallada del tipado
	/**
	 * Set to ES_CIF at the start of validate() and switched to ES_NIF only when the NIF branch
	 * succeeds, so an invalid identifier reports ES_CIF.
	 */
	private int type;

	/**
	 * The identifier is uppercased once here, so every later letter comparison on the instance
	 * sees capitals; a null argument throws NullPointerException from toUpperCase.
	 */
	public CifNif(String cifNif)
	{
		this.identifier = cifNif.toUpperCase();
		this.anagramKey = null;
		this.anagramText = null;
	}

	public CifNif(String cifNif, String anagrama, String anagramText)
	{
		this.identifier = cifNif.toUpperCase();
		this.anagramKey = anagrama;
		this.anagramText = anagramText;
	}

	/**
	 * Only checks the plain form of eight digits followed by a letter; the input is not uppercased
	 * and endsWith compares case-sensitively, so "11111111h" is rejected while "11111111H" passes.
	 */
	public static boolean isValidNIF(String dni)
	{
		int numero;
		String letra;

		if (dni.length() == 9 && isNumeric(dni.substring(0, 8)))
		{
			numero = Integer.parseInt(dni.substring(0, 8));
			numero %= 23;
			letra = CONTROL_LETTERS[numero];
			return letra.endsWith(dni.substring(8, 9));
		}
		return false;
	}

	/**
	 * Accepts the value if either the CIF checks or the NIF checks pass, in that order; the
	 * throwaway instance uppercases the input first.
	 */
	public static boolean isValidCIFNIF(String cifNif)
	{
		CifNif obj = new CifNif(cifNif);
		if (obj.identifier.length() != 9)
			return false;
		if (!obj.isValidCif(obj.identifier) && !obj.classifyNif(obj.identifier))
			return false;
		else
			return true;
	}

	public static String getAnagrama(String numeroCifNif, String anagramText)
	{
		CifNif obj = new CifNif(numeroCifNif, null, anagramText);
		return obj.computeAnagram();
	}

	/**
	 * Accepts seven digits as well as eight, because classifyNif passes the seven digits that
	 * follow a K, L, M or X prefix; any parse failure is caught and returned as null.
	 */
	public static String getLetter(String identifier)
	{
		try
		{
			if (identifier.length() != 8 && identifier.length() != 7)
				return null;
			int numero = Integer.parseInt(identifier);
			numero %= 23;
			String letter = CONTROL_LETTERS[numero];
			return letter;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public ResultInfo validate()
	{
		boolean resultValid = true;
		ResultInfo resultInfo = new ResultInfo();
		type = ES_CIF;

		// Every later substring split assumes exactly nine characters, so the length is checked
		// before any classification.
		if (identifier.length() != 9)
		{
			resultInfo.setError(true);
			resultInfo.setMessage("Identificacion fiscal tiene un numero de caracteres invalido");
			return resultInfo;
		}

		resultValid = isValidCif(identifier);
		if (!resultValid)
		{
			resultValid = classifyNif(identifier);
			if (resultValid)
			{
				type = ES_NIF;
				// Pads the text to at least three characters so computeAnagram can always take
				// substring(0, 3).
				if (anagramText != null)
				{
					int l = anagramText.length();
					if (l < 3)
					{
						for (int i = l; i < 3; i++)
							anagramText += " ";
					}
					anagramText = anagramText.toUpperCase();
				}
				// The anagram is only compared when a non-blank key was supplied; a mismatch marks
				// the result as an error but leaves type at ES_NIF and origin set.
				if (anagramKey != null && !anagramKey.trim().equals(""))
				{
					if (!matchesAnagram(identifier, anagramKey, anagramText))
					{
						resultInfo.setError(true);
						resultInfo.setMessage("Anagrama no valido");
					}
				}
			}
			else
			{
				resultInfo.setError(true);
				resultInfo.setMessage("Numero de identificacion fiscal no valido");
			}
		}
		return resultInfo;
	}

	public int getType()
	{
		if (origin == null)
			validate();
		return type;
	}

	public String getOrigen()
	{
		if (origin == null)
			validate();
		return origin;
	}

	/**
	 * Returns an anagram only for identifiers classified as NIF with a name text; the static call
	 * builds a fresh instance, which reclassifies the identifier itself.
	 */
	public String getAnagrama()
	{
		if (origin == null)
			validate();
		if (type == ES_NIF && anagramText != null)
			return getAnagrama(identifier, anagramText);
		else
			return null;
	}

	public String getCIF()
	{
		return identifier;
	}

	/**
	 * Splits the value into a first character, the seven characters after it and the final control
	 * letter. A K, L, M or X prefix is checked against the control letter of the seven digits
	 * alone; any other first character needs all eight leading characters numeric, e.g.
	 * "00000000T" gives index 0, "T", and is labelled as a Spanish NIF.
	 */
	private boolean classifyNif(String cifNif)
	{
		boolean retorno = false;
		String num = cifNif.substring(0, cifNif.length() - 1);
		char first = num.charAt(0);
		String rest = num.substring(1);
		String letter = cifNif.substring(cifNif.length() - 1);

		if (Character.isLetterOrDigit(first) && isNumeric(rest)
				&& Character.isLetter(letter.charAt(0)))
		{
			switch (first)
			{
				// Menor de 14 anhos
				case 'K':
					if (checkLetter(rest, letter))
					{
						origin = NIF_MINOR_LABEL;
						return true;
					}
					else
					{
						return false;
					}

					// No residente
				case 'L':
					if (checkLetter(rest, letter))
					{
						origin = NIF_SPANISH_NON_RESIDENT_LABEL;
						return true;
					}
					else
					{
						return false;
					}

					// Sin NIE
				case 'M':
					if (checkLetter(rest, letter))
					{
						origin = NIF_FOREIGN_WITHOUT_NIE_LABEL;
						return true;
					}
					else
					{
						return false;
					}

					// Con NIE
				case 'X':
					if (checkLetter(rest, letter))
					{
						origin = NIF_FOREIGN_WITH_NIE_LABEL;
						return true;
					}
					else
					{
						return false;
					}

				default:
					if (isNumeric(num))
						retorno = checkLetter(num, letter);
					if (retorno == true)
						origin = NIF_SPANISH_LABEL;
					return retorno;
			}
		}
		else
		{
			return retorno;
		}
	}

	/**
	 * Splits into the leading letter, the seven middle digits and the final character, tries the
	 * numeric control first and only then the letter control.
	 */
	private boolean isValidCif(String cif)
	{
		String firstLetter = null;
		String remainNumbers = null;
		String lastDigit = null;

		boolean retorno = false;

		firstLetter = cif.substring(0, 1);
		remainNumbers = cif.substring(1, cif.length() - 1);
		lastDigit = cif.substring(cif.length() - 1, cif.length());

		retorno = isValidCifControl(firstLetter, remainNumbers, lastDigit);
		if (retorno)
			origin = CIF_NATIONAL_LABEL;
		else
			retorno = classifyCif(firstLetter, remainNumbers, lastDigit);
		return retorno;
	}

	/**
	 * The numeric control applies only to first letters A to J with a digit at the end;
	 * computeCheckChar returns null for non-numeric middle digits, and equals(null) yields false.
	 */
	private boolean isValidCifControl(String firstLetter, String remainNumbers,
			String lastDigit)
	{
		boolean isLetterControl = true;
		char letterRead = firstLetter.charAt(0);
		if (!Character.isDigit(lastDigit.charAt(0)))
			return false;

		boolean retorno = false;
		if (letterRead >= 'A' && letterRead <= 'J')
		{
			if (lastDigit.equals(computeCheckChar(remainNumbers,
					isLetterControl)))
				retorno = true;
			else
				retorno = false;
		}
		return retorno;
	}

	/**
	 * Letter control: the last character must equal the letter mapped from the control digit, and
	 * then the first letter picks the label; letters outside A-J, S, P, Q, U and N return false
	 * even when the control letter matches.
	 */
	private boolean classifyCif(String firstLetter, String remainNumbers,
			String lastDigit)
	{
		boolean isLetterControl = false;
		boolean retorno = false;
		char letterRead = firstLetter.charAt(0);
		if (lastDigit.equals(computeCheckChar(remainNumbers, isLetterControl)))
		{
			// Estas letras son para extranjeros
			if (letterRead >= 'A' && letterRead <= 'J')
			{
				origin = CIF_FOREIGN_LABEL;
				retorno = true;
			}
			else if (letterRead == 'S')
			{
				origin = CIF_STATE_BODY_LABEL;
				retorno = true;
			}
			else if (letterRead == 'P' || letterRead == 'Q')
			{
				origin = CIF_LOCAL_BODY_LABEL;
				retorno = true;
			}
			else if (letterRead == 'U')
			{
				origin = CIF_FICTITIOUS_LABEL;
				retorno = true;
			}
			else if (letterRead == 'N')
			{
				origin = CIF_NON_RESIDENT_LABEL;
				retorno = true;
			}
		}
		else
		{
			retorno = false;
		}
		return retorno;
	}

	/**
	 * Digits in the 1st, 3rd, 5th and 7th positions are doubled and reduced with sumDigits, the
	 * others are added as they are, and the control is 10 minus the sum modulo 10, with 10
	 * becoming 0. For "8291722": 7+2+9+1+5+2+4 = 30, 30 % 10 = 0, so the control is 0 and
	 * "B82917220" passes as national.
	 */
	private String computeCheckChar(String remainNumbers,
			boolean isLetterControl)
	{
		String controlLetter = null;
		int controlDigit;

		int numberA;
		int numberB;
		int numberC;
		int numberD;
		int numberE;
		int numberF;
		int numberG;
		try
		{

			numberA = Integer.parseInt(remainNumbers.substring(0, 1)) * 2;
			numberB = Integer.parseInt(remainNumbers.substring(1, 2));
			numberC = Integer.parseInt(remainNumbers.substring(2, 3)) * 2;
			numberD = Integer.parseInt(remainNumbers.substring(3, 4));
			numberE = Integer.parseInt(remainNumbers.substring(4, 5)) * 2;
			numberF = Integer.parseInt(remainNumbers.substring(5, 6));
			numberG = Integer.parseInt(remainNumbers.substring(6)) * 2;

			numberA = sumDigits(numberA);
			numberC = sumDigits(numberC);
			numberE = sumDigits(numberE);
			numberG = sumDigits(numberG);
			controlDigit = (10 - ((numberA + numberB + numberC + numberD
					+ numberE + numberF + numberG) % 10));
		}
		catch (NumberFormatException excep)
		{
			return null;
		}

		if (controlDigit == 10)
			controlDigit = 0;
		if (isLetterControl)
			controlLetter = String.valueOf(controlDigit);
		else
		{
			switch (controlDigit)
			{
				case 0:
					controlLetter = "J";
					break;
				case 1:
					controlLetter = "A";
					break;
				case 2:
					controlLetter = "B";
					break;
				case 3:
					controlLetter = "C";
					break;
				case 4:
					controlLetter = "D";
					break;
				case 5:
					controlLetter = "E";
					break;
				case 6:
					controlLetter = "F";
					break;
				case 7:
					controlLetter = "G";
					break;
				case 8:
					controlLetter = "H";
					break;
				case 9:
					controlLetter = "I";
					break;
				default:
					controlLetter = "*";
			}
		}
		return controlLetter;
	}

	/**
	 * Reduces a doubled digit (at most 18) to the sum of its two digits, e.g. 16 becomes 1 + 6 =
	 * 7.
	 */
	private int sumDigits(int number)
	{
		int retorno = 0;
		if (number < 10)
		{
			return number;
		}
		else
		{
			retorno = (number % 10) + (number / 10);
			return retorno;
		}
	}

	/**
	 * Returns "" when the identifier is not a valid NIF. classifyNif must run first because it
	 * sets origin, which decides whether the prefix letter is stripped before the number is
	 * offset. The result is the first three characters of the padded name text followed by
	 * CONTROL_LETTERS[(number without control letter + lettersToNumber(prefix)) % 23].
	 */
	private String computeAnagram()
	{
		String retorno = null;
		String prefix = null;
		int lettersToNumber = 0;
		int number = 0;
		String numberStr = "";

		retorno = "";
		if (classifyNif(identifier))
		{
			for (int i = anagramText.length(); i < 3; i++)
				anagramText += " ";
			prefix = anagramPrefix(identifier, anagramText);
			lettersToNumber = lettersToNumber(prefix);

			numberStr = identifier;
			if (!origin.equals(NIF_SPANISH_LABEL))
				numberStr = numberStr.substring(1);

			number = offsetNumber(numberStr, lettersToNumber);
			number %= 23;
			retorno = anagramText.substring(0, 3) + CONTROL_LETTERS[number];
		}
		return retorno;
	}

	private boolean matchesAnagram(String numeroCifNif, String anagramaActual,
			String anagramText)
	{

		boolean retorno = false;

		if (anagramaActual != null && anagramText != null)
		{
			retorno = anagramaActual.equalsIgnoreCase(this.computeAnagram());
		}
		return retorno;
	}

	/**
	 * A leading digit gets a space prefix and a K, L, M or X prefix keeps that letter, each
	 * followed by up to three name characters; any other first character gives null.
	 */
	private String anagramPrefix(String identifier, String anagramText)
	{
		String prefix = null;
		char firstChar = identifier.charAt(0);

		if (Character.isDigit(firstChar))
		{
			if (anagramText.length() >= 3)
				prefix = " " + anagramText.substring(0, 3);
			else
				prefix = " " + anagramText;
		}
		else if (firstChar == 'X' || firstChar == 'K' || firstChar == 'L'
				|| firstChar == 'M')
		{
			if (anagramText.length() >= 3)
				prefix = firstChar + anagramText.substring(0, 3);
			else
				prefix = firstChar + anagramText;
		}
		return prefix;
	}

	/**
	 * Walking from the last character backwards, each letter adds its 1-based position in a
	 * 27-letter alphabet that includes Ñ, times 100 raised to its distance from the end. For "
	 * PER": R=19, E=5*100, P=17*10000, and the unmatched space adds 0, giving 170519.
	 */
	private int lettersToNumber(String letters)
	{
		double unos = 0;
		double acumuladorTiradas = 0;
		int numAlfanum = 0;
		double numCaracteres = 0;
		String cmpLetter = "";
		double contador = 0;
		final String[] caracteresAlfanumerico = { "A", "B", "C", "D", "E",
				"F", "G", "H", "I", "J", "K", "L", "M", "N", "\u00d1", "O", "P",
				"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

		numCaracteres = letters.length();

		// Cada letra, desde el final, aporta su posicion en el alfabeto en
		// grupos de dos cifras decimales
		while (numCaracteres > 0)
		{
			cmpLetter = letters.substring((int) numCaracteres - 1,
					(int) numCaracteres);
			contador++;
			numAlfanum = 0;

			// Scans all 27 entries; a match forces the index to 26 so the post-increment ends the
			// loop, and a character with no match contributes nothing.
			do
			{
				acumuladorTiradas++;
				if (cmpLetter.equalsIgnoreCase(caracteresAlfanumerico[numAlfanum]))
				{
					double exponente = (double) 2 * (contador - 1);
					unos += (numAlfanum + 1) * Math.pow(10, exponente);
					numAlfanum = 26;
				}
			}
			while (++numAlfanum <= 26);

			numCaracteres--;
		}

		Double d = new Double(unos);
		return d.intValue();
	}

	/**
	 * Drops the trailing control letter before parsing, so only the numeric part is offset.
	 */
	private int offsetNumber(String numberStr, int number)
	{
		return Integer.parseInt(numberStr.substring(0, numberStr.length() - 1))
				+ number;
	}

	/**
	 * Uses Long.parseLong so eight-digit strings fit; any parse failure, including an empty
	 * string, returns false.
	 */
	private static boolean isNumeric(String cad)
	{
		try
		{
			Long.parseLong(cad);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Case-insensitive comparison; a null from getLetter makes the check false.
	 */
	private boolean checkLetter(String num, String letter)
	{
		return letter.equalsIgnoreCase(getLetter(num));
	}

	/**
	 * Demonstration that prints instance and static results for sample identifiers to standard
	 * error.
	 */
	public static void main(String args[])
	{
		String[] nif =
		{ "25470736F", "00000000T", "11111111H", "677545cx", "22222222k",
				"fghgyyasd", "b82917220" };

		System.err.println("*********** CifNif*********INI");
		System.err.println("  *********** Uso de instancias del objeto:");
		System.err.println();
		for (int i = 0; i < nif.length; i++)
		{
			CifNif nifCifObj = new CifNif(nif[i], null, null);
			System.err.println("     **** El CIF: " + nif[i] + " validate: "
					+ nifCifObj.validate() + " getType: " + nifCifObj.getType()
					+ " getOrigen: " + nifCifObj.getOrigen());
		}
		System.err.println();
		CifNif nifCifObj = new CifNif("25470736f", "PERB", "Perez");
		System.err.println("     **** El CIF: " + nifCifObj.getCIF()
				+ " anagrama: " + nifCifObj.getAnagrama() + " validate: "
				+ nifCifObj.validate() + " getType: " + nifCifObj.getType()
				+ " getOrigen: " + nifCifObj.getOrigen());

		nifCifObj = new CifNif("25475237T", null, "Lopez");
		System.err.println("     **** El CIF: " + nifCifObj.getCIF()
				+ " anagrama: " + nifCifObj.getAnagrama() + " validate: "
				+ nifCifObj.validate() + " getType: " + nifCifObj.getType()
				+ " getOrigen: " + nifCifObj.getOrigen());

		nifCifObj = new CifNif("b82917220", null, null);
		System.err.println("     **** El CIF: " + nifCifObj.getCIF()
				+ " anagrama: " + nifCifObj.getAnagrama() + " validate: "
				+ nifCifObj.validate() + " getType: " + nifCifObj.getType()
				+ " getOrigen: " + nifCifObj.getOrigen());

		nifCifObj = new CifNif("11111111H", "adsas", null);
		System.err.println("     **** El CIF: " + nifCifObj.getCIF()
				+ " anagrama: " + nifCifObj.getAnagrama() + " validate: "
				+ nifCifObj.validate() + " getType: " + nifCifObj.getType()
				+ " getOrigen: " + nifCifObj.getOrigen());

		System.err.println();
		System.err.println("  *********** Uso de los metodos estaticos:");
		System.err.println();
		for (int i = 0; i < nif.length; i++)
		{
			String num = nif[i].substring(0, nif[i].length() - 1);
			System.err.println("      **** El num: " + num + " getLetter: "
					+ CifNif.getLetter(num));
		}

		System.err.println();
		for (int i = 0; i < nif.length; i++)
		{
			String anagrama = "Perez";
			String nifStr = nif[i];
			System.err.println("      **** El NIF " + nifStr
					+ " getAnagrama: "
					+ CifNif.getAnagrama(nifStr, anagrama));
		}

		System.err.println();
		for (int i = 0; i < nif.length; i++)
		{
			String anagrama = "Perez";
			String nifStr = nif[i];
			System.err.println("      **** El NIF " + nifStr + " isValidNIF: "
					+ CifNif.isValidNIF(nifStr));
		}

		System.err.println();
		System.err.println("*********** CifNif*********FIN");
	}
}
