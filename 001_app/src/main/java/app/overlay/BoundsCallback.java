package app.overlay;

import java.awt.geom.Rectangle2D;

/**
 * Call back method for bounds.
 */
public interface BoundsCallback {
    
    /**
     * Called with a <code>ModelElement</code> instance and bounds.
     * @param source the source label
     * @param bounds the bounds
     */
    public void onBounds(ModelElement source, Rectangle2D bounds);
    
}
