/*
 * Holds one cubic Bézier path segment as two control points followed by an end point, and hands
 * them out in several forms: as double or float arrays, as a curve appended to a GeneralPath, or
 * as arrays mapped through an AffineTransform.
 */
package app.overlay;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

final class CubicSegment extends AbstractSegment {
  double x1;
  double y1;
  double x2;
  double y2;
  double x3;
  double y3;

  /**
   * The count is in points, not array slots, so three points fill six entries of dest.
   */
  public int getCoordCount() {
    return 3;
  }

  /**
   * dest must hold at least six slots, filled as x,y pairs in the order control, control, end.
   */
  public int getCoords(double[] dest) {
    dest[0] = x1;
    dest[1] = y1;
    dest[2] = x2;
    dest[3] = y2;
    dest[4] = x3;
    dest[5] = y3;
    return 3;
  }

  public void appendTo(GeneralPath path) {
    // curveTo continues from the path's current point, so the path must already have one.
    path.curveTo((float) x1, (float) y1, (float) x2, (float) y2, (float) x3, (float) y3);
  }

  public int getFloatCoords(float[] dest) {
    dest[0] = (float) x1;
    dest[1] = (float) y1;
    dest[2] = (float) x2;
    dest[3] = (float) y2;
    dest[4] = (float) x3;
    dest[5] = (float) y3;
    return 3;
  }

  int locate(float[] dest, AffineTransform transform) {
    dest[0] = (float) x1;
    dest[1] = (float) y1;
    dest[2] = (float) x2;
    dest[3] = (float) y2;
    dest[4] = (float) x3;
    dest[5] = (float) y3;
    // The three points are transformed in place within dest.
    transform.transform(dest, 0, dest, 0, 3);
    return 3;
  }

  int locate(double[] dest, AffineTransform transform) {
    dest[0] = x1;
    dest[1] = y1;
    dest[2] = x2;
    dest[3] = y2;
    dest[4] = x3;
    dest[5] = y3;
    transform.transform(dest, 0, dest, 0, 3);
    return 3;
  }
}
