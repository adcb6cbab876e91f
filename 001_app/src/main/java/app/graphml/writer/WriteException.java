/*
 * Checked IOException for write failures; the two-argument constructor records the given exception
 * as its cause.
 */
package app.graphml.writer;

import java.io.IOException;

public class WriteException extends IOException {
    static public int loopFlag;

    public  WriteException() {
    }

    public WriteException(String message) {
        super(message);
    }

    public WriteException(String msg, Exception x) {
        super(msg);
        super.initCause(x);
    }
}
