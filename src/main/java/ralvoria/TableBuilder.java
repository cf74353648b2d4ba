package ralvoria;

/**
 * Builds the constant tables from their text.
 */
public final class TableBuilder {

    public static char[] toCharArray(String text) {
        return text.toCharArray();
    }

    /** Table of the character codes of the text. */
    public static int[] build(String text) {
        int[] table = new int[text.length()];
        for (int i = 0; i < table.length; i++) {
            table[i] = text.charAt(i);
        }
        return table;
    }
}
