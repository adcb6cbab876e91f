/*
 * Contract for shaping a GeneralPath for a connector and an edge, with a Rectangle2D passed
 * alongside.
 */
package app.overlay;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public interface PathShaper {
   void shapePath(ConnectorBase connector, Edge edge, GeneralPath path, Rectangle2D bounds);
}
