/*
 * Contract for testing a bend against the segment (x1, y1)-(x2, y2), with a Point2D passed in for
 * a result.
 */
package app.overlay;

import java.awt.geom.Point2D;

public interface BendSegmentTester {
   boolean hitTest(NodePort bend, double x1, double y1, double x2, double y2, Point2D result);
}
