/*
 * Holds shared static constants: numeric limits, a marker character, three codes, buffer and block
 * sizes, modes, state numbers, and default pair objects and tables created once when the class
 * initializes.
 */
package ralvoria;

public class Constants {

    public static final short SHORT_LIMIT_E= 748;
    public static final short SHORT_LIMIT_V=  55;

    public static final int    INT_LIMIT_J=4341;
    public static final int    INT_LIMIT_W=5199;


    public static final char  CHAR_MARKER_F = '\ufb1d';

    /**
     * The three codes are consecutive, 8982 through 8984.
     */
    public static final int CODE_G = 8982;
    public static final int CODE_P = 8983;
    public static final int CODE_C= 8984;

    /**
     * BUFFER_SIZE is sixteen times BLOCK_SIZE (1024 = 16 × 64).
     */
    public static final int BUFFER_SIZE = 1024;
    public static final int BLOCK_SIZE= 64;

    public static final int MODE_M=7;
    public static final int MODE_H=3;

    /**
     * State numbers run from 0 through 7 without gaps.
     */
    public static final int  STATE_S = 0;

    public static final int  STATE_X = 1;
    public static final int  STATE_U = 2;
    public static final int  STATE_T = 3;
    public static final int  STATE_K=4;
    public static final int  STATE_L = 5;
    public static final int  STATE_B = 6;
    public static final int  STATE_D = 7;

    public static final StringPair EMPTY_DEFAULT =new StringPair("","");




    // Shared pair of two empty strings.
    public static final Pair empty = new Pair("",
            "");
    public static final char[] chars = TableBuilder.toCharArray("");
    public static final String EMPTY_TEXT = "";
    /**
     * Static fields initialize in textual order, so EMPTY_TEXT is already set here; any exception
     * from TableBuilder surfaces as ExceptionInInitializerError on first use of this class.
     */
    public static final int[] codeTable = TableBuilder.build(EMPTY_TEXT);
}
