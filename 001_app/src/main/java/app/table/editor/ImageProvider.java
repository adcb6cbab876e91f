package app.table.editor;

import java.awt.Image;
import java.net.URL;
import java.util.Collection;

/**
 * Receives an image either directly, by URL or by source.
 */
public interface ImageProvider {
    Collection getItems();

    void setImage(Image image);

    void setImageUrl(URL url);

    void setSource(ImageSource imageSource);
}
