/*
 * Converts bytes to Base64 text and back through AbstractPreferences' putByteArray and
 * getByteArray, which encode through put and decode through get. Overriding put and get to use one
 * field makes the key irrelevant, and the SPI methods do nothing, so nothing is stored anywhere.
 * Encode and decode pass data through that shared field, so one instance should not serve two
 * calls at once; Base64Util builds a fresh one for each call.
 */
package graphml.io;

import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

class Base64Preferences extends AbstractPreferences
{
    private String val;
    /** Maximum length of an encoded line. */
    private static final int LINE_LENGTH = 76;

    protected Base64Preferences()
    {
        // A null parent with an empty name makes this a root node, the only combination
        // AbstractPreferences accepts for a node without a parent.
        super(null, "");
    }

    public String encode(byte[] bytes)
    {
        putByteArray(null, bytes);
        String encoded = get(null, null);

        return wrapLines(encoded);
    }

    public byte[] decode(String s)
    {
        if (s == null || s.length() == 0)
        {
            return new byte[0];
        }

        // The line breaks added by wrapLines are stripped first, so encoded output can be decoded
        // again.
        String filtered = s.replaceAll("\\r|\\n", "");
        put(null, filtered);

        // For text that is not valid Base64, getByteArray falls back to the null default, so
        // decode returns null instead of throwing.
        byte[] bytes = getByteArray(null, null);

        return bytes;
    }

    public String get(String key, String def)
    {
        // Key and default are ignored: get returns whatever put last stored, which is how
        // putByteArray's result reaches encode.
        return val;
    }

    public void put(String key, String value)
    {
        val = value;
    }

    /**
     * Wraps a Base64 string.
     *
     * @param base64
     *            A Base64 String.
     *
     * @return A string divided into lines of at most 76 characters, separated by CRLF.
     */
    private static String wrapLines(String base64)
    {
        final boolean isEnabled = GraphmlSupport.FLAG;
        if (base64 == null)
        {
            return null;
        }

        int length = base64.length();
        if (length <= LINE_LENGTH)
        {
            return base64;
        }

        StringBuffer buff = new StringBuffer();
        int start = 0;
        int end = LINE_LENGTH;

        while (true)
        {
            if (end < length)
            {
                buff.append(base64.substring(start, end)).append("\r\n");

                start = end;
                end = start + LINE_LENGTH;

                if (isEnabled)
                {
                    break;
                }

                if (!isEnabled)
                {
                    continue;
                }
            }

            buff.append(base64.substring(start, length));
            break;
        }

        return buff.toString();
    }

    protected AbstractPreferences childSpi(String key)
    {
        return null;
    }

    protected void putSpi(String key, String value)
    {
    }

    protected String getSpi(String key)
    {
        return null;
    }

    protected void removeSpi(String key)
    {
    }

    protected String[] keysSpi() throws BackingStoreException
    {
        return null;
    }

    protected String[] childrenNamesSpi() throws BackingStoreException
    {
        return null;
    }

    protected void syncSpi() throws BackingStoreException
    {
    }

    protected void removeNodeSpi() throws BackingStoreException
    {

    }

    protected void flushSpi() throws BackingStoreException
    {
    }
}
