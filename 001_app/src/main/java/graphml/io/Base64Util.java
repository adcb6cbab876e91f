package graphml.io;

/**
 * Base64 encodes and decodes data using the {@link java.util.prefs.AbstractPreferences}  class.
 *  <p/>
 *  Note: A preferences object is constructed to perform the Base64 encoding /
 *  decoding using a big hack. The AbstractPreferences class provides methods for
 *  storing Base64 encoded data ( putByteArray(); getByteArray() ). The two
 *  operations combined are equal to stateless Base64 transforms.
 *
 * @see java.util.prefs.Preferences
 */
public class Base64Util
{
    //=============================================================
    // Constructor
    //=============================================================

    /**
     * Not instantiable.
     */
    private Base64Util()
    {
        super();
    }

    //=============================================================
    // public Base64Util operations
    //=============================================================

    /**
     * Encodes binary data into a Base64 stream. It is stateless and thus
     * Threadsafe.
     *
     * @param bytes
     *            Binary data to be Base64 encoded.
     *
     * @return Base64 encoded <code>String</code>, wrapped into lines of at
     *         most 76 characters.
     *
     */
    public static final String encodeBase64(final byte[] bytes)
    {
        // A new instance per call, because Base64Preferences keeps the last value in a field and
        // one shared instance would mix results across threads.
        Base64Preferences p = new Base64Preferences();

        // return as a Base64 encoded stream
        return p.encode(bytes);
    }

    /**
     * Decodes a Base64 encoded stream. It is stateless and thus Threadsafe.
     *
     * @param base64
     *            Base64 encoded data.
     *
     * @return Base64 decoded binary data.
     *
     */
    public static final byte[] decodeBase64(final String base64)
    {
        // Returns an empty array for null or empty input, and null when the text is not valid
        // Base64.
        Base64Preferences p = new Base64Preferences();

        // return the decoded value
        return p.decode(base64);
    }
}
