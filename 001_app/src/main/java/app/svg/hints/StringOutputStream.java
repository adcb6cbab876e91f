package app.svg.hints;

import java.io.IOException;
import java.io.OutputStream;

/**
 * StringOutputStream collects written bytes as chars in a StringBuffer,
 * similarly to ByteArrayOutputStream.
 */
final class StringOutputStream extends OutputStream {

    private final StringBuffer buffer;

    public StringOutputStream () {
	this.buffer = new StringBuffer (8192);
    }

    public void write (int b) throws IOException {
	// Only the low 8 bits are kept, so each char holds one byte; CharArrayInputStream reads them
	// back the same way.
	buffer.append ((char)(((byte)b) & 0xFF));
    }

    public void close () throws IOException {
    }

    public String toString () {
	return buffer.toString ();
    }
}
