package app.layout2;

/**
 * Rotation constants.
 */
public interface Rotation
{
    /**
     * No rotation.
     */
    public static final byte ROTATION_0 = 0;

    /**
     * Ninety degree rotation.
     */
    public static final byte ROTATION_90 = 1;

    /**
     * 270 degree rotation.
     */
    public static final byte ROTATION_270 = 3;

    /**
     * 180 degree rotation.
     */
    public static final byte ROTATION_180 = 2;
}
