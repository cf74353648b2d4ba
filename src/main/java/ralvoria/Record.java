package ralvoria;

/**
 * Pair of two strings.
 */
public class Record extends Pair {

    public Record(String first, String second) {
        super(first, second);
    }
}
