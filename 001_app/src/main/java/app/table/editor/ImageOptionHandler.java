/*
 * Supplies the image-specific parts of an option editor: the attribute keys it reads, image
 * loading from URLs, the file filter for browsing and small preview icons. The flags passed to the
 * item and browse queries must be ImageOptionItem instances.
 */
package app.table.editor;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileFilter;

final class ImageOptionHandler implements OptionModel {
    ImageOptionHandler() {
    }

    public Collection getItems(Flags flags) {
        return ((ImageOptionItem) flags).getImageModel().getItems();
    }

    public UrlResource loadImage(Flags flags, URL url) throws IOException {
        // ImageIO.read returns null when no reader handles the data, and that null is wrapped as
        // it is.
        return new ImageSource(ImageIO.read(url), url);
    }

    public boolean isAllowBrowse(Flags flags) {
        return ((ImageOptionItem) flags).isEmpty();
    }

    public FileFilter getFileFilter(Flags flags) {
        Object filter = flags.getAttribute("ImageOptionItem.customFileFilter");
        // A FileFilter stored under the custom filter key wins. Otherwise an image file filter is
        // used.
        return filter instanceof FileFilter ? (FileFilter) filter : new IconFileFilter();
    }

    public String getRendererKey() {
        return "ImageOptionItem.renderer";
    }

    public String getAllowBrowseKey() {
        return "ImageOptionItem.allowBrowse";
    }

    public String getAllowEmptyKey() {
        return "ImageOptionItem.allowEmptyImage";
    }

    public String getEmptyValueKey() {
        return "ImageOptionItem.emptyImageValue";
    }

    public String getFileChooserKey() {
        return "ImageOptionItem.fileChooser";
    }

    public String getFileChooserMethodKey() {
        return "ImageOptionItem.fileChooserMethod";
    }

    public String getShowUrlKey() {
        return "ImageOptionItem.showUrl";
    }

    public Icon createIcon(Object value) {
        // The value must be an Image; any other type throws ClassCastException.
        return createIcon((Image) value);
    }

    public UrlResource createValue(Object image) {
        // An image built from a value gets no URL.
        return new ImageSource((Image) image, null);
    }

    private static Icon createIcon(Image image) {
        // scale to a fixed icon height, keeping the aspect ratio
        int height = 24;
        // Width follows the aspect ratio at height 24, and is at least 1: a 100x50 image gives
        // 48x24, and a 10x300 image gives 1x24.
        int width = Math.max((int) Math.round((double) height * ((double) image.getWidth(null) / (double) image.getHeight(null))), 1);
        ImageIcon icon = new ImageIcon(image.getScaledInstance(width, height, Image.SCALE_FAST));
        return icon;
    }
}
