package utils;

/**
 * What the volume (and headset media) keys do in the magnifier; the values are stored in the
 * reset preferences and are the positions in R.array.volume_key_actions.
 */
abstract public class VolumeKeyActions {
    /**
     * The order must match R.array.volume_key_actions, as positions are stored.
     */
    public static int CAPTURE = 0;
    public static int FOCUS = 1;
    public static int ZOOM = 2;
    public static int EXPOSURE = 3;
    public static int VOLUME = 4;
}
