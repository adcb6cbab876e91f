/*
 * Deserializes objects and adapts them to the running platform. Lazy icon wrappers read from the
 * stream are swapped for the icons they hold. Class descriptors for the Swing ImageIcon are
 * checked against the serial version UID of the local ImageIcon, which is found once per stream
 * and cached in a field. On a mismatch, two known stream UIDs map to substitute classes loaded by
 * name and cached in static fields shared by all streams; any other UID gets default resolution.
 */
package io.graphml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import javax.swing.ImageIcon;

import app.ui.images.LazyImageIcon;

class CompatObjectInputStream extends ObjectInputStream {

    private static final String IMAGE_ICON_CLASS_NAME = "javax.swing.ImageIcon";

    private Long cachedSuid;

    CompatObjectInputStream(InputStream in) throws IOException {
        super(in);
        // Without this call, ObjectInputStream never invokes resolveObject, and lazy icons would
        // reach callers unwrapped.
        enableResolveObject(true);
    }

    protected Object resolveObject(Object obj) throws IOException {
        if (obj instanceof LazyImageIcon) {
            return ((LazyImageIcon) obj).getIcon();
        } else if (obj instanceof app.ui.icons.LazyImageIcon) {
            return ((app.ui.icons.LazyImageIcon) obj).getIcon();
        }
        return super.resolveObject(obj);
    }

    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        if (!IMAGE_ICON_CLASS_NAME.equals(desc.getName()))
            return super.resolveClass(desc);

        if (cachedSuid == null)
            this.cachedSuid = findImageIconSuid();

        // When the lookup fails, cachedSuid stays null, so the lookup runs again at the next
        // ImageIcon descriptor.
        if (cachedSuid == null)
            return super.resolveClass(desc);

        long readSuid = desc.getSerialVersionUID();
        if (cachedSuid.longValue() == readSuid)
            return super.resolveClass(desc);

        // SUID of ImageIcon has changed: fallback
        if (532615968316031794L == readSuid) {
            if (firstClass == null)
                firstClass = loadClassByName("z.g.z.z");
            return firstClass;
        }
        if (-962022720109015502L == readSuid) {
            if (secondClass == null)
                secondClass = loadClassByName("z.g.g.z");
            return secondClass;
        }

        return super.resolveClass(desc);
    }

    /**
     * Returns null instead of throwing, so a failed lookup falls back to default class resolution.
     */
    private static Long findImageIconSuid() {
        try {
            return readImageIconSuid();
        }
        catch (ClassNotFoundException ignore) {}
        catch (IOException ignore) {}
        return null;
    }

    private static Long readImageIconSuid() throws ClassNotFoundException, IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bos);
        try {
            out.writeObject(new ImageIcon());
            out.flush();
        }
        finally {
            out.close();
        }

        // The stream is flushed and closed above before its bytes are taken, so this buffer holds
        // the whole serialized icon.
        ByteArrayInputStream bin = new ByteArrayInputStream(bos.toByteArray());
        ImageIconSuidReader in = new ImageIconSuidReader(bin);
        try {
            in.readObject();
        }
        finally {
            in.close();
        }
        return in.getImageIconSerialVersion();
    }

    static Class firstClass;
    static Class secondClass;

    static Class loadClassByName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            // Turns the checked exception into an Error that escapes resolveClass unchecked.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
