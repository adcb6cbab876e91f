/*
 * Single-method contract reporting whether a connector's route hits a given area or selection
 * bounds.
 */
package app.overlay;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public interface HitTester {
  boolean hitTest( ConnectorBase start, Route route, GeneralPath hitArea,
      Rectangle2D selectionBounds, boolean useInverted );
}
