/*
 * Computes snap positions and snap offsets for a point relative to an origin, with either axis
 * optionally pinned. snapX and snapY shift a coordinate by the origin, or return the origin
 * coordinate alone on a pinned axis. computeSnapDelta takes those positions and measures each
 * one's distance to the nearest multiple of the tolerance. minSnapDistance and maxSnapDistance
 * reduce the two offsets to one. Fields are assigned only in the constructor.
 */
package app.overlay;

import app.geom.Distance;
import app.geom.Interval;

class GridSnapper {
  public GridSnapper(Distance origin, boolean isXFixed, boolean isYFixed, double gridStepX, double gridStepY) {
    this.origin = origin;
    this.xFixed = isXFixed;
    this.yFixed = isYFixed;
    this.gridStepX = gridStepX;
    this.gridStepY = gridStepY;
  }

  public GridSnapper(Distance origin, double gridStepX, double gridStepY) {
    this(origin, false, false, gridStepX, gridStepY);
  }

  public boolean isYFixed() {
    return yFixed;
  }

  public boolean isXFixed() {
    return xFixed;
  }

  public double getGridStepX() {
    return gridStepX;
  }

  public double getGridStepY() {
    return gridStepY;
  }

  public Distance snapPoint(double x, double y) {
    return new Distance(snapX(x), snapY(y));
  }

  public Interval computeSnapDelta(final double tolerance, double x, double y) {
    double snapDeltaX = snapDelta(snapX(x), tolerance);
    // A pinned axis whose position is not already on a multiple of the tolerance gets
    // Double.MAX_VALUE. minSnapDistance then takes the other axis, while maxSnapDistance returns
    // MAX_VALUE.
    if (isXFixed() && Math.abs(snapDeltaX) > 0.0d) {
      snapDeltaX = Double.MAX_VALUE;
    }

    double snapDeltaY = snapDelta(snapY(y), tolerance);
    if (isYFixed() && Math.abs(snapDeltaY) > 0.0d) {
      snapDeltaY = Double.MAX_VALUE;
    }

    return new Interval(snapDeltaX, snapDeltaY);
  }

  public double minSnapDistance(final double tolerance, double x, double y) {
    Interval snapDelta = computeSnapDelta(tolerance, x, y);
    return Math.min(Math.abs(snapDelta.getDx()), Math.abs(snapDelta.getDy()));
  }

  public double maxSnapDistance(final double tolerance, double x, double y) {
    Interval snapDelta = computeSnapDelta(tolerance, x, y);
    return Math.max(Math.abs(snapDelta.getDx()), Math.abs(snapDelta.getDy()));
  }

  /**
   * On a pinned axis x is ignored; otherwise the result is x shifted by the origin, with no
   * rounding to the grid.
   */
  public final double snapX(double x) {
    if (isXFixed()) {
      return origin.x;
    } else {
      return origin.x + x;
    }
  }

  public final double snapY(double y) {
    if (isYFixed()) {
      return origin.y;
    } else {
      return origin.y + y;
    }
  }

  private Distance origin;
  private boolean xFixed;
  private boolean yFixed;
  private double gridStepX;
  private double gridStepY;

  /**
   * Offset from original to the nearest multiple of dist, with halves rounded up. Original 7 and
   * dist 5 give floor(1.9)*5 - 7 = -2; original 8 gives floor(2.1)*5 - 8 = 2. A dist of zero
   * yields NaN.
   */
  private static double snapDelta(final double original, final double dist) {
    return Math.floor(original / dist + 0.5d) * dist - original;
  }
}
