package jfactory.util;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Genera passwords aleatorios.
 */
public final class PasswordGenerator
{
  /**
   * Genera el password por defecto: 8 caracteres, de los cuales
   * 1 es un caracter especial.
   *
   * @return  String con un password generado aleatoriamente
   *          por defecto.
   * @see     jfactory.util.PasswordGenerator#generatePassword
   */
  public static String generatePassword() {
    // 8 characters, with 1 special character placed somewhere from position 1 to 6.
    return generatePassword(8, 1);
  }

  /**
   * Password generator.
   * Obtenemos un objeto aleatorio y extraemos caracteres de la cadena
   *  ALPHABET.
   *
   * El password queda formado por <code>length</code> caracteres, en los
   * que se insertan <code>special_number</code>
   * caracteres especiales (obtenidos de la cadena SPECIAL_CHARS).
   *
   * @param   length          Tamaño del password.
   * @param   special_number  Número de caracteres especiales a insertar.
   * @return  String con el password generado.
   * @see     jfactory.util.PasswordGenerator
   */
  public static String generatePassword(int length, int special_number) {
      // This is only the initial capacity; the buffer grows for longer passwords.
      StringBuffer buffer = new StringBuffer(8);
      int index = 0;

      for (int i = 0; i < length; i++) { // rellenar caracteres desde ALPHABET
          index = random.nextInt(ALPHABET.length());
          buffer.append(ALPHABET.charAt(index));
      }
      for (int i = 0; i < special_number; i++) { // insertar caracteres de SPECIAL_CHARS
          // Insertarlos en una posicion aleatoria,
          // nunca en la primera ni en la última.
          int a_position = 0;
          // Requires length of at least 3 when special_number > 0, since the allowed positions run
          // from 1 to length-2.
          while(a_position < 1 || a_position > length - 2) {
            // Entre 1 y length-2
            a_position = random.nextInt(length);
          }
          index = random.nextInt(SPECIAL_CHARS.length());
          // Special characters replace letters, so the result keeps exactly length characters; a
          // repeated position replaces an earlier special character, leaving fewer than
          // special_number.
          buffer.setCharAt(a_position, SPECIAL_CHARS.charAt(index));
      }

      return buffer.toString();
  }

  // Generador aleatorio para los passwords
  private static final Random random = new SecureRandom();

  // Sin los caracteres que se prestan a confusión
  // ('i' con 'l', 'o' con '0').
  private static final String ALPHABET = "ABCEFGHJKMNPRSTUVWXYZabcdefghkmnpqrstuvwxyz23456789";
  private static final String SPECIAL_CHARS = ".*:";
}
