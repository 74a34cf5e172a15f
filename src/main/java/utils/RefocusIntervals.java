package utils;

/**
 * How often the magnifier refocuses: off, automatic (with continuous focus), or one of the fixed
 * intervals. The values are stored in the reset preferences and are the positions in
 * R.array.refocus_intervals.
 */
abstract public class RefocusIntervals {
    public static int OFF = 0;
    public static int AUTO = 1;
    private static final int[] FIXED_SECONDS = {2, 5, 10};

    /**
     * The seconds between two refocuses of a fixed interval (2 and up).
     */
    public static int toSeconds(int interval) {
        // Fixed intervals start at 2: 2 gives 2 seconds, 3 gives 5, 4 gives 10. OFF, AUTO or
        // anything above 4 throws ArrayIndexOutOfBoundsException.
        return FIXED_SECONDS[interval - 2];
    }
}
