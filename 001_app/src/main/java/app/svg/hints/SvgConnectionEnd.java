/*
 * Draws a connection end from an SvgImage and sizes the node to that image's bounds. Constructors
 * first install a blank image and label defaults, then replace or load the image and call
 * updateSize. Painting draws the image only once it is loaded, then the selection if selected, and
 * the outline in every case. Saved state starts with a version byte: writing uses 1, with the base
 * state followed by the image state, while reading also accepts 0, where a serialized URL follows
 * the base state.
 */
package app.svg.hints;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;

import app.overlay.ConnectionEnd;
import io.graphml.FormatVersionException;

/**
 * SvgConnectionEnd is a vector graphics based connection end node
 * implementation.
 */
public class SvgConnectionEnd extends ConnectionEnd {

    SvgImage image;

    /**
     * Constructs an empty vector graphics based connection end.
     *
     * @see ConnectionEnd#ConnectionEnd()
     */
    public SvgConnectionEnd () {
	initDefaults ();
    }

    /**
     * Constructs a connection end using given SVG image.
     */
    public SvgConnectionEnd (SvgImage image)
    {
	// this() sets the label defaults and a blank image, which the given image then replaces.
	this ();
	this.image = image;
	updateSize ();
    }

    /**
     * Constructs an image based connection from given image URL.
     */
    public SvgConnectionEnd (URL imageUrl)
    {
	this ();

	// A URL that fails to load leaves the image unloaded, so the following updateSize keeps the
	// current size.
	setUrl (imageUrl);
	updateSize ();
    }

    /**
     * Constructs a new image based connection end as a copy of given
     * connection end.
     *
     * @see ConnectionEnd#ConnectionEnd(ConnectionEnd)
     */
    public SvgConnectionEnd (ConnectionEnd other)
    {
	super (other);
	if (other instanceof SvgConnectionEnd) {
	    SvgConnectionEnd otherGn = (SvgConnectionEnd)other;
	    // The copy gets its own SvgImage object, so a later setUrl or setBoundsType on it leaves
	    // the source's image alone.
	    this.image = (SvgImage)otherGn.image.clone ();
	} else {
	    // A source that is not SVG based gives a blank image and the default label settings.
	    initDefaults ();
	}
    }

    private void initDefaults ()
    {
	image = new SvgImage ();
	getLabel ().setModelType ((byte) 5);
	getLabel ().setPosition ((byte) 109);
    }

    public ConnectionEnd createCopy (ConnectionEnd source) {
	return new SvgConnectionEnd (source);
    }

    public boolean intersectSegment (double fromX, double fromY,
                                     double toX, double toY,
                                     Point2D intersection)
    {
        // A zero-length segment has no direction, so no intersection is reported.
        if (fromX == toX && fromY == toY) {
            return false;
        } else {
            // Only a segment that leaves the node, starting inside and ending outside, goes to the
            // base computation; in every other case false is returned and intersection is not
            // written.
            if (containsPoint (fromX, fromY) && !containsPoint (toX, toY)) {
                super.intersectSegment (fromX, fromY, toX, toY, intersection);
                return true;
            } else {
                return false;
            }
        }
    }

    public URL getUrl ()
    {
	return image.getUrl ();
    }

    public void setUrl (URL imageUrl)
    {
	image.setUrl (imageUrl);
    }

    public SvgImage getImage ()
    {
        return image;
    }

    public void setImage (SvgImage image)
    {
	this.image = image;
    }

    public void updateSize ()
    {
	if (image.isLoaded ()) {
	    Rectangle2D bounds = image.getBounds ();
        // A loaded node can still report null bounds; the size is then left unchanged.
        if (bounds != null) {
            setSize (bounds.getWidth (), bounds.getHeight ());
        }
	}
    }

    public void paintNode (Graphics2D g)
    {
	if (image.isLoaded ()) {
	    image.drawInto (g, getX (), getY (), getWidth (), getHeight ());
	}

	if (isSelected ()) {
	    paintSelection (g);
	}

	paintOutline (g);
    }

    public void writeState (ObjectOutputStream out) throws IOException
    {
        out.writeByte (1);
        super.writeState (out);
        getImage ().writeState (out);
    }

    public void readState (ObjectInputStream in) throws IOException,
                                                        ClassNotFoundException
    {
	switch (in.readByte ()) {
	case 0:
	    super.readState (in);
	    setUrl ((URL)in.readObject ());
	    break;

	case 1:
	    super.readState (in);
	    getImage ().readState (in);
	    break;

	default:
	    throw new FormatVersionException ();
	}
    }
}
