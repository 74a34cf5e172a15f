package app.torch;

abstract public class FlashModes {
    /**
     * No initializer, so this starts at 0, giving modes 0 through 3.
     */
    public static int modeZero;
    public static int modeOne = 1;
    public static int modeTwo = 2;
    public static int modeThree = 3;
}
