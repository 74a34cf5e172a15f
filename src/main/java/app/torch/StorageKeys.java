package app.torch;

/**
 * Storage key names.
 */
abstract public class StorageKeys {
    /**
     * Renaming a value makes previously stored entries unreachable under the new key.
     */
    public static String keySisa = "sisa";
    public static String keySisb = "sisb";
    public static String keySisc = "sisc";
    public static String keySisd = "sisd";
}
