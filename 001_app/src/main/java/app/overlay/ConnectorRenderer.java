package app.overlay;

import java.awt.Graphics2D;

/**
 * Draws one ConnectorBase onto the given Graphics2D.
 */
public interface ConnectorRenderer
{ 

    /**
     * Renders the given object.
     */
    void render(ConnectorBase obj, Graphics2D g);
}
