package lecho.lib.hellocharts.util;

// Stand-in for the hellocharts library: a small working replacement with only the members this app calls.

public class ChartUtils {
    /** Line colours, taken by line index. */
    public static final int[] COLORS = {0xFF33B5E5, 0xFFAA66CC, 0xFF99CC00, 0xFFFFBB33, 0xFFFF4444};
}
