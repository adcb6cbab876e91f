/*
 * Writes GML-style text: key and value lines separated by a tab, and named lists enclosed in
 * square brackets, each line indented with tabs to the current depth. indentLevel is the shared
 * state. beginList raises it after the opening bracket and endList lowers it before the closing
 * one, so calls must be paired and properly nested. The typed write methods format a value as text
 * and pass it to writeEntry, and strings go through quote first.
 */
package app.layout2;

import java.io.IOException;
import java.io.Writer;

class GmlWriter {
    /**
     * Starts as four tabs and grows by doubling in writeIndent; only its first indentLevel
     * characters are written.
     */
    private StringBuffer indentBuffer = new StringBuffer(100);
    /**
     * Read from the line.separator system property, so line endings follow the running platform.
     */
    private String lineSeparator;
    private int indentLevel;
    private Writer writer;

    public GmlWriter(Writer writer) {
        indentBuffer.append("\t\t\t\t");
        indentLevel = 0;
        this.writer = writer;
        lineSeparator = System.getProperty("line.separator");
    }

    protected void writeIndent() throws IOException {
        // Doubling keeps the buffer all tabs. At level 6 it grows from 4 to 8 tabs, and the first
        // 6 are written.
        while (indentBuffer.length() < indentLevel) {
            indentBuffer.append(indentBuffer.toString());
        }
        writer.write(indentBuffer.toString(), 0, indentLevel);
    }

    /**
     * The name and the opening bracket sit on separate lines at the outer depth; only the entries
     * that follow are one level deeper.
     */
    public void beginList(String name) throws IOException {
        writeIndent();
        writer.write(name);
        writer.write(lineSeparator);
        writeIndent();
        writer.write("[" + lineSeparator);
        indentLevel++;
    }

    public void endList() throws IOException {
        // Lowering the level first puts the closing bracket at the same depth as its list's name.
        indentLevel--;
        writeIndent();
        writer.write("]" + lineSeparator);
    }

    protected void writeEntry(String key, String value) throws IOException {
        writeIndent();
        writer.write(key);
        writer.write('\t');
        writer.write(value);
        writer.write(lineSeparator);
    }

    public void writeDouble(String key, double value) throws IOException {
        writeEntry(key, Double.toString(value));
    }

    public void writeInt(String key, int value) throws IOException {
        writeEntry(key, Integer.toString(value));
    }

    public void writeNumber (String key, Number value) throws IOException {
        writeEntry(key,value.toString());
    }

    public void writeBoolean (String key, boolean value) throws IOException {
        // Booleans are written as 1 or 0, not as words.
        writeEntry(key, value ? "1" : "0");
    }

    public void writeString (String key, String value) throws IOException {
        writeEntry(key, quote(value));
    }

    /**
     * Null becomes the quoted word null, and Double and Integer keep their own formats. Every
     * other Number goes through doubleValue, so a Long 5 is written as 5.0. Anything else is
     * written as its quoted toString.
     */
    public void writeValue (String key, Object value) throws IOException {
        try {
            if (value == null) {
                writeString(key, "null");
            } else if (value instanceof Double) {
                writeDouble(key, ((Double) value).doubleValue());
            } else if (value instanceof Integer) {
                writeInt(key, ((Integer) value).intValue());
            } else if (value instanceof Number) {
                writeDouble(key, ((Number) value).doubleValue());
            } else {
                writeString(key, value.toString());
            }
        } catch (IOException ioe) {
            throw ioe;
        }
    }

    /**
     * A first pass checks whether any character needs escaping, and if none does the plain quoted
     * text is returned. Otherwise chars above 0xff become hex character references, & becomes
     * &amp; and a double quote becomes &quot;. For example, char 0x20ac is written as &#x20ac;.
     */
    protected String quote (String value) {
        // c first serves as a 0/1 marker for the scan, then holds each character in the escaping
        // loop.
        char c = 0;
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch > 0xff || ch == '\n' || ch == '&' || ch == '\"') {
            	c = 1;
            	break;
            }
        }
        if (c == 0) return '\"' + value + '\"';
        StringBuffer retVal = new StringBuffer(value.length() + 5);
        retVal.append('\"');
        for (int i = 0; i < value.length(); i++) {
            c = value.charAt(i);
            if (c > 0xff) {
                retVal.append("&#x");
                retVal.append(Integer.toHexString(c));
                retVal.append(';');
            } else {
                switch (c) {
                    case '&':
                        retVal.append("&amp;");
                        break;
                    case '\"':
                        retVal.append("&quot;");
                        break;
                    default:
                        retVal.append(c);
                }
            }
        }
        retVal.append('\"');
        return retVal.toString();
    }

}
