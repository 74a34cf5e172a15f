package app.torch;

/**
 * Short key strings.
 */
abstract public class KeyCodes {
    /**
     * Public, static and not final: any code can reassign these, and every later reader sees the
     * new key.
     */
    public static String keyBg = "bg";
    public static String keyBh = "bh";
    public static String keyBi = "bi";
    public static String keyBj = "bj";
    public static String keyBk = "bk";
    public static String keyBl = "bl";
    public static String keyBm = "bm";
    public static String keyBo = "bo";
    public static String keyRc = "rc";
    public static String keyRd = "rd";
    public static String keyRe = "re";
    public static String keyRf = "rf";
    public static String keyRg = "rg";
    public static String keyRh = "rh";
    public static String keyRi = "ri";
    public static String keyRj = "rj";
    public static String keyRk = "rk";
}
