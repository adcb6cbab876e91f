/*
 * Forwards painting and bounds to a replaceable Paintable. With no delegate it paints nothing and
 * reports an empty Rectangle.
 */
package app.layout;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import app.overlay.Paintable;

/**
 * Paints through an exchangeable delegate.
 */
class DelegatingPainter implements Paintable {

    /**
     * May be null and may be swapped at any time.
     */
    private Paintable delegate;

    public Paintable getDelegate() {
        return delegate;
    }

    public void setDelegate(Paintable delegate) {
        this.delegate = delegate;
    }

    public void paint(Graphics2D gfx) {
        if (delegate != null) {
            delegate.paint(gfx);
        }
    }

    public Rectangle getBounds() {
        return delegate != null ? delegate.getBounds() : new Rectangle();
    }

}
