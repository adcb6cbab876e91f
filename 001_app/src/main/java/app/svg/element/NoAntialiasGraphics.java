/*
 * An SVG-generating graphics context that ignores any request to set the antialiasing or text
 * antialiasing hint and passes other hints on; create returns another instance of this class, so
 * derived contexts filter the same way.
 */
package app.svg.element;

import java.awt.Graphics;
import java.awt.RenderingHints;

import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.Document;

class NoAntialiasGraphics extends SVGGraphics2D
{
    NoAntialiasGraphics (Document document)
    {
        super (document);
    }

    NoAntialiasGraphics (NoAntialiasGraphics other)
    {
        super (other);
    }

    public Graphics create ()
    {
        return new NoAntialiasGraphics (this);
    }

    public void setRenderingHint (RenderingHints.Key key, Object hint) {
        if (!(RenderingHints.KEY_ANTIALIASING.equals (key) ||
            RenderingHints.KEY_TEXT_ANTIALIASING.equals (key))) {
            super.setRenderingHint (key, hint);
        }
    }
}
