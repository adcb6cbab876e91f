/*
 * Backs an image option for table editing: the constructor fills in the attributes the editors
 * read, and setValue normalises input before storing it. URL input is read right away with ImageIO
 * on the calling thread. When the auto-update attribute is true, each ImageSource stored is also
 * handed to the ImageProvider. toDisplayString and setValueFromString use two marker strings for
 * values without a URL.
 */
package app.table.editor;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;

import app.graph.EdgeList;

/**
 * Option whose value is normally an ImageSource. An Image or URL given to setValue is wrapped first. The
 * string form is the URL.
 */
public class ImageOptionItem extends BaseOption {

    public static final String FILE_CHOOSER = "ImageOptionItem.fileChooser";
    public static final String RENDERER = "ImageOptionItem.renderer";
    public static final String SHOW_URL = "ImageOptionItem.showUrl";
    public static final String ALLOW_BROWSE = "ImageOptionItem.allowBrowse";
    public static final String ALLOW_EMPTY_IMAGE = "ImageOptionItem.allowEmptyImage";
    public static final String AUTO_UPDATE_IMAGE_LIST = "ImageOptionItem.autoUpdateImageList";
    static final String CUSTOM_FILE_FILTER = "ImageOptionItem.customFileFilter";
    static final String EMPTY_IMAGE_VALUE = "ImageOptionItem.emptyImageValue";
    static final String FILE_CHOOSER_METHOD = "ImageOptionItem.fileChooserMethod";
    /**
     * Scaled to 24 by 24 and shared as both the item renderer attribute and the ComponentFactory
     * renderer.
     */
    private ScaledImageRenderer renderer;
    private ImageProvider imageModel;
    /**
     * Item class, looked up by name on first construction and then cached for all instances.
     */
    static Class imageValueClass;

    public void setImageModel(ImageProvider imageModel) {
        this.imageModel = imageModel;
    }

    public String getTitle() {
        return "URLImage";
    }

    public ImageProvider getImageModel() {
        return this.imageModel;
    }

    private void storeImage(Image image, URL source) {
        this.addImageEntry(new ImageSource(image, source));
    }

    /**
     * Passes the entry to the provider's setSource; imageModel must be non-null here.
     */
    private void addImageEntry(ImageSource entry) {
        this.imageModel.setSource(entry);
    }

    public ImageOptionItem(String title, ImageProvider model, Object defaultUrlImageValue) {
        super(title, defaultUrlImageValue);
        this.setItemClass(imageValueClass == null ? (imageValueClass = loadClass5("z.k.zK")) : imageValueClass);

        this.imageModel = model;

        // Defaults: browsing and empty images allowed, image-list updates off, URL shown.
        setAttribute("ImageOptionItem.allowBrowse", Boolean.TRUE);
        setAttribute("ImageOptionItem.allowEmptyImage", Boolean.TRUE);
        setAttribute("ImageOptionItem.autoUpdateImageList", Boolean.FALSE);
        this.renderer = new ScaledImageRenderer(null, 24, 24);
        setAttribute("ImageOptionItem.renderer", this.renderer);
        setAttribute(ComponentFactory.RENDERER_KEY, this.renderer);
        setAttribute(ComponentFactory.EDITOR_KEY, PopupCellEditor.forImageItem(this));
        // The empty-image value carries neither an image nor a URL.
        setAttribute("ImageOptionItem.emptyImageValue",
                new ImageSource((Image) null, (URL) null));
        setAttribute("ImageOptionItem.showUrl", Boolean.TRUE);
    }

    public ImageOptionItem(String title, Object value) {
        // Each item built this way gets its own new ImageCollector over an empty EdgeList.
        this(title, new ImageCollector(new EdgeList()), value);
    }

    public void setValue(Object value) {
        Object result;
        if (value instanceof Image) {
            result = new ImageSource((Image) value, null);
        } else {
            if (value instanceof URL) {
                BufferedImage image = null;
                try {
                    // ImageIO.read returns null when no registered reader handles the data, which
                    // also gives an ImageSource with a null image.
                    image = ImageIO.read((URL) value);
                } catch (IOException e) {
                    // an unreadable image is kept as an empty image with its URL
                    image = null;
                }

                result = new ImageSource(image, (URL) value);
            } else {
                // Other values, including null and an existing ImageSource, are stored unchanged.
                result = value;
            }
        }

        super.setValue(result);
        // The attribute is unboxed, so it must stay set to a Boolean; if it were removed this line
        // would throw NullPointerException.
        if ((Boolean) this.getAttribute("ImageOptionItem.autoUpdateImageList")) {
            // Null and non-ImageSource values are not passed to the provider.
            if (result instanceof ImageSource) {
                this.addImageEntry((ImageSource) result);
            }
        }

    }

    public Object getValue() {
        return super.getValue();
    }

    /**
     * Returns the image for a raw Image or an ImageSource value, and null for anything else.
     */
    public Image getImage() {
        Object value = this.getValue();
        if (value instanceof Image) {
            return (Image) value;
        } else {
            return value instanceof ImageSource ? ((ImageSource) value).getImage() : null;
        }
    }

    /**
     * Both markers set the value to null, so an ImageSource without a URL, shown as "<null/>",
     * comes back as null rather than as an empty ImageSource. A malformed URL prints the stack
     * trace and leaves the current value unchanged.
     */
    public void setValueFromString(String value) {
        if ("<NONE>".equals(value)) {
            this.setValue(null);
        } else if ("<null/>".equals(value)) {
            this.setValue(null);
        } else {
            try {
                // new URL checks only the syntax; the image is read later, in setValue.
                URL url = new URL(value);
                this.setValue(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Gives "<NONE>" for no value, "<null/>" for an ImageSource with no URL, and an empty string for any
     * other type.
     */
    public String toDisplayString() {
        if (this.value == null) {
            return "<NONE>";
        } else if (this.value instanceof ImageSource) {
            URL url = ((ImageSource) this.value).getUrl();
            return url != null ? url.toString() : "<null/>";
        } else {
            return "";
        }
    }

    /**
     * Empty means either a null value or an ImageSource whose isEmpty3 returns true.
     */
    public boolean isEmpty() {
        return this.value == null || this.value instanceof ImageSource && ((ImageSource) this.value).isEmpty();
    }

    /**
     * Converts ClassNotFoundException into the unchecked NoClassDefFoundError, keeping the
     * message.
     */
    static Class loadClass5(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
