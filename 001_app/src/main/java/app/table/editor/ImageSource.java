package app.table.editor;

import java.awt.Image;
import java.net.URL;

/**
 * An image source identified by a URL, an image, or both.
 */
public class ImageSource extends UrlResource {
    private final Image image;

    public ImageSource(Image image, URL url) {
        super(url);
        this.image = image;
    }

    public Image getImage() {
        return this.image;
    }

    public boolean isUnset() {
        return this.url == null && this.image == null;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && this.getClass() == obj.getClass()) {
            ImageSource s = (ImageSource) obj;
            // When both sides have URLs, they are compared by external form and the images are
            // ignored. Otherwise the images decide, and two null images are equal.
            return this.url != null && s.url != null ? this.url
                    .toExternalForm().equals(s.url.toExternalForm())
                    : (this.image != null ? this.image.equals(s.image)
                            : s.image == null);
        } else {
            return false;
        }
    }

    public int hashCode() {
        // equals lets matching URLs outweigh differing images, and matching images outweigh a
        // missing URL, so neither field can feed the hash and stay consistent with equals.
        return ImageSource.class.hashCode();
    }

    Object getValue() {
        return this.getImage();
    }

    boolean isEmpty() {
        return this.isUnset();
    }
}
