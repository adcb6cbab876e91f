package app.table.editor;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;

import javax.imageio.ImageIO;

/** A collector for image resources.
 * As an implementor of the ImageProvider interface, the collector
 * fills a given collection with {@link ImageSource} elements.
 *
 */
class ImageCollector implements ImageProvider {

    /**
     * Collects the image sources.
     */
    private Collection images;

    /**
	 * Creates an image collector.
	 * @param images the collection that receives {@link ImageSource} objects
	 */
	public ImageCollector( final Collection images) {
		// The given collection is filled in place and is the same one getItems returns.
		super();
		this.images = images;
	}

	/**
	 * Returns the collected images.
	 * @return the collection of {@link ImageSource} objects
	 */
	public Collection getItems() {
	    return images;
	}

    /**
	 * Adds a new resource to this collection
	 * @param image the image
	 */
	public void setImage(final Image image) {
		// An image given directly has no URL.
		setSource(new ImageSource( image, null));
	}

    /**
     * Adds a new resource to this collection
     * @param imageUrl an URL to an image resource
     */
    public void setImageUrl(final URL imageUrl) {
        // A URL that cannot be read is still collected, with no image. ImageIO.read can also
        // return null when no reader fits the data.
        BufferedImage image = null;
        try {
            image = ImageIO.read(imageUrl);
        } catch (IOException ex) {
            setSource(new ImageSource( null, imageUrl));
            return;
        }
        setSource(new ImageSource( image, imageUrl));
    }

    /**
	 * Adds a new image source to this collection
	 * @param source the image source
	 */
	public void setSource( final ImageSource source) {
        // Duplicates, as judged by the collection's contains, are added only once.
        if (!images.contains(source)) {
            images.add(source);
        }
    }

}
