/*
 * Names four string keys that all start with sis and differ only in the final letter, a to d.
 */
package app.torch;

/**
 * Storage key names.
 */
abstract public class StorageKeys {
    public static String keyHelpOverlayVisible = "sisa";
    public static String keyInvertEnabled = "sisb";
    public static String keyUserRotation = "sisc";
    public static String keySavedImageId = "sisd";
}
