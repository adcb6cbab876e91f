/*
 * Callback that paints one connector path with the given graphics.
 */
package app.overlay;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public interface ConnectorPathPainter {
    void paint(ConnectorBase relEdge, Edge subEdge, GeneralPath outline, Graphics2D graphics);
}
