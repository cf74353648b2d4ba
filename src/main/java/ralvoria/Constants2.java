package ralvoria;

public class Constants2
{
    public static final int MARKER_HIGH = 0x54FA;
    public static final int MARKER_LOW = 0x2BA9;
    /**
     * Equals Short.MAX_VALUE, 32767, the largest value a signed 16-bit short can hold.
     */
    public static final int MAX_SHORT = 0x7FFF;
    /**
     * One more than MAX_SHORT (32768), so it counts the non-negative short values 0 through 32767.
     */
    public static final int SHORT_RANGE = 0x8000;
    public static final short ZERO_SHORT = 0;
    public static final Entry EMPTY_ENTRY = new Entry("", "");
    public static final String EMPTY_STRING = "";
    public static final Record EMPTY_RECORD = new Record("", "");
    
}
