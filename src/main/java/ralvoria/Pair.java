/*
 * Immutable holder of two strings, readable through its public final fields.
 */
package ralvoria;

import java.io.Serializable;

/**
 * Pair of two strings.
 */
public class Pair implements Serializable {

    public final String first;
    public final String second;

    public Pair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
