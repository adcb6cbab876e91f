package app.svg.hints;

import java.awt.Graphics2D;
import java.net.URL;

import app.overlay.ConnectionEnd;
import app.overlay.PainterBase;

/**
 * Basic node painter which renders a vector graphics image.
 */
public class ImageNode extends PainterBase
{
    /**
     * Creates a new node with the image loaded from given URL.
     */
    public ImageNode (URL imageUrl)
    {
        // Load failures are logged and leave the image unloaded, so paintNode then draws nothing.
        this.image = new SvgImage (imageUrl);
    }

    /**
     * Creates a new node with given image.
     */
    public ImageNode (SvgImage image)
    {
        this.image = image;
    }

    /**
     * Draws the image into the bounds of given connection end if it is visible.
     */
    protected void paintNode (ConnectionEnd attr,
                              Graphics2D g,
                              boolean zReverse)
    {
        // Invisible ends draw nothing; otherwise the image is stretched to the end's bounds.
        if (attr.isVisible ()) {
            image.drawInto (g,
                            attr.getX (), attr.getY (),
                            attr.getWidth (), attr.getHeight ());
        }
    }

    /**
     * Returns a reference to SVG image
     */
    public SvgImage getImage ()
    {
        return image;
    }

    /**
     * Sets the new SVG image
     */
    public void setImage (SvgImage image)
    {
        this.image = image;
    }

    private SvgImage image;
}
