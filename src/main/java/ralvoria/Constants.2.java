package ralvoria;

public class Constants {
    // Shared pair of two empty strings.
    public static final Pair empty = new Pair("",
            "");
}
