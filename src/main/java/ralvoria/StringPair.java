package ralvoria;

/**
 * Pair of two strings.
 */
public class StringPair extends Pair {

    public StringPair(String first, String second) {
        super(first, second);
    }
}
