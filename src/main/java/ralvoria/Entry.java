package ralvoria;

/**
 * Pair of two strings.
 */
public class Entry extends Pair {

    public Entry(String first, String second) {
        super(first, second);
    }
}
