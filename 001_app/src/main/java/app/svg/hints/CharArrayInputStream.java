/*
 * Reads a string back as bytes, one per char, keeping only the low 8 bits of each, which undoes
 * what StringOutputStream stores. The position can be marked and reset at any time, whatever the
 * read limit, and skip stops at the end of the data.
 */
package app.svg.hints;

import java.io.IOException;
import java.io.InputStream;

final class CharArrayInputStream extends InputStream {

    private final char[] chars;

    private int position;

    private int markPosition;

    private int length;

    CharArrayInputStream (String str) {
	this.chars = str.toCharArray ();
	this.position = 0;
	this.markPosition = 0;
	this.length = chars.length;
    }

    public synchronized int read () throws IOException {
	return position < length? (((int)chars [position++]) & 0xFF): -1;
    }

    public synchronized int available () {
	return length - position;
    }

    public synchronized long skip (long n) {
	if (position + n > length) {
	    n = length - position;
	}

	// A negative n leaves the position where it is and reports 0 skipped.
	if (n < 0) {
	    return 0;
	}

	position += n;
	return n;
    }

    public void close () throws IOException {
    }

    public boolean markSupported () {
	return true;
    }

    public synchronized void mark (int readLimit) {
	markPosition = position;
    }

    public synchronized void reset () throws IOException {
	position = markPosition;
    }
}
