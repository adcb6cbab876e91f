/*
 * Deserializes normally while recording the serialVersionUID that the stream declares for
 * javax.swing.ImageIcon. resolveClass sees each class descriptor as it is read, so the getter
 * returns null until an ImageIcon descriptor has passed.
 */
package io.graphml;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

final class ImageIconSuidReader extends ObjectInputStream {
    private Long imageIconSerialVersion;

    ImageIconSuidReader(InputStream in) throws IOException {
        super(in);
    }

    protected Class resolveClass(ObjectStreamClass v)
            throws IOException, ClassNotFoundException {
        if ("javax.swing.ImageIcon".equals(v.getName())) {
            this.imageIconSerialVersion = new Long(v.getSerialVersionUID());
        }
        return super.resolveClass(v);
    }

    Long getImageIconSerialVersion() {
        return imageIconSerialVersion;
    }
}
