/*
 * Builds a Swing ImageIcon on the first getIcon call from a stored description, observer and
 * optional image, then reuses it. The image is set only in readObject, which decodes pixel data
 * that follows the default fields; writing an instance always fails.
 */
package app.ui.images;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.ImageIcon;

/**
 * Wrapper around a {@link javax.swing.ImageIcon} which only instantiates
 * the ImageIcon object when the getIcon() method is called.
 */

public class LazyImageIcon implements Serializable {
    public static final long FORMAT_VERSION = 532615968316031794L;

    /**
     * Tied to FORMAT_VERSION, so changing that value stops older streams from being read.
     */
    private static final long serialVersionUID = FORMAT_VERSION;

    private transient ImageIcon cachedIcon;
    private transient Image image;
    private ImageObserver imageObserver;
    private String description;
    private int width = -1;
    private int height = -1;

    public static int instanceCount = 0;

    /**
     * Returns the icon, creating it on the first call.
     */
    public synchronized ImageIcon getIcon() {
        // The synchronized check means concurrent first calls create only one icon.
        if (cachedIcon == null) {
            cachedIcon = createIcon();
        }

        return cachedIcon;
    }

    private ImageIcon createIcon() {
        ImageIcon icon = new ImageIcon();
        icon.setDescription(description);

        if (image != null) {
            icon.setImage(image);
        }

        icon.setImageObserver(imageObserver);
        return icon;
    }

    // serialization
    // ------------------------------------------------------------------------
    
    private void readObject(ObjectInputStream in) 
            throws ClassNotFoundException, IOException {
        in.defaultReadObject();
        int width = in.readInt();
        int height = in.readInt();
        // The stream must hold two ints and an int array (or null) after the default fields, in
        // that order.
        int[] pixels = (int[]) in.readObject();

        if (pixels != null) {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            ColorModel cm = ColorModel.getRGBdefault();

            // Uses default-RGB packed pixels, starting at offset 0 with one row per width entries.
            MemoryImageSource mis =
                    new MemoryImageSource(width, height,
                            cm, pixels, 0, width);

            image = toolkit.createImage(mis);
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Always throws, so instances can be read but never serialized.
        throw new IOException("writeObject not supported");
    }

}
