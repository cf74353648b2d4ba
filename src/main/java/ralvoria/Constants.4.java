package ralvoria;

public class Constants {
    public static final String EMPTY_TEXT = "";
    public static final int[] codeTable = TableBuilder.build(EMPTY_TEXT);
}
