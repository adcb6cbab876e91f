package app.graphml.realizer;

import app.graphml.writer.XmlWriter;

/**
 * A {@link DelegatingWriter} that writes an x:Key attribute once.
 */
final class KeyEmittingWriter extends DelegatingWriter {
    private final String keyName;
    private boolean pending;

    KeyEmittingWriter(XmlWriter delegate, String keyName) {
        super(delegate);
        this.keyName = keyName;
        pending = true;
    }

    /**
     * Writes the x:Key attribute on the first call only.
     */
    void onWarning(String group, String code, String msg) {
        // The pending flag limits the key attribute to the first onWarning call. Later calls write
        // nothing.
        if (pending) {
            pending = false;
            writer.addQualifiedAttribute("x", "Key", "http://www.yworks.com/xml/yfiles-common/markup/2.0", keyName);
        }
    }
}
