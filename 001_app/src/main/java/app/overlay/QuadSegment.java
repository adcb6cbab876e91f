/*
 * Stores one quadratic path segment as a control point (x1, y1) and an end point (x2, y2), the
 * arguments GeneralPath.quadTo takes. Every accessor reports two points and writes four values, so
 * arrays passed in need at least four slots. The locate variants write the points, then transform
 * them in place with the given AffineTransform; appendTo narrows them to float.
 */
package app.overlay;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

/**
 * Represents a quadratic curve in a path.
 */
final class QuadSegment extends AbstractSegment {
  double x1, y1, x2, y2;

  public int getPointCount() {
    return 2;
  }

  public int getCoords(double[] coords) {
    coords[0] = x1;
    coords[1] = y1;
    coords[2] = x2;
    coords[3] = y2;
    return 2;
  }

  public int getFloatCoords(float[] coords) {
    coords[0] = (float)x1;
    coords[1] = (float)y1;
    coords[2] = (float)x2;
    coords[3] = (float)y2;
    return 2;
  }

  public void appendTo(GeneralPath path) {
    path.quadTo((float)x1, (float)y1, (float)x2, (float)y2);
  }

  int locate(double[] locations, AffineTransform transform) {
    locations[0] = x1;
    locations[1] = y1;
    locations[2] = x2;
    locations[3] = y2;

    transform.transform(locations, 0, locations, 0, 2);
    return 2;
  }

  int locate(float[] locations, AffineTransform transform) {
    locations[0] = (float)x1;
    locations[1] = (float)y1;
    locations[2] = (float)x2;
    locations[3] = (float)y2;

    transform.transform(locations, 0, locations, 0, 2);
    return 2;
  }
}
