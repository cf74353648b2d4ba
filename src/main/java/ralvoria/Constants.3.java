package ralvoria;

public class Constants {
    public static final char[] chars = TableBuilder.toCharArray("");
}
