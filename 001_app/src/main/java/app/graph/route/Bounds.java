/*
 * Models a regular grid on each axis, with values at origin + index * spacing and spacing forced
 * to at least 1. Index lookups use a 1E-6 tolerance, so a position on a grid line counts as lying
 * on it. snapRange, fits, stepsToFit and snapWithinSteps build on these lookups to narrow
 * intervals to grid values, test whether an interval holds one, and pick the nearest, optionally
 * bisected, value. A true horizontal flag selects originX, otherwise originY.
 */
package app.graph.route;

public final class Bounds
{
  private static final double EPSILON = 1E-6D;
  private static final double MIN_SPACING = 1D;

  private final double originX;
  private final double originY;
  private final double spacing;

  public Bounds(double originX, double originY, double spacing)
  {
    this.originX = originX;
    this.originY = originY;
    this.spacing = Math.max(MIN_SPACING, spacing);
  }

  public double getOriginX()
  {
    return originX;
  }

  public double getOriginY()
  {
    return originY;
  }

  public double getSpacing()
  {
    return spacing;
  }

  /**
   * Unbounded ranges always fit; otherwise the first grid value at or above the minimum must not
   * exceed the maximum plus 1E-6.
   */
  boolean fits(Interval range, boolean horizontal)
  {
    if(range.getMin() == -Double.MAX_VALUE || range.getMax() == Double.MAX_VALUE) {
      return true;
    } else {
      int minIdx = indexFloor(range.getMin(), horizontal);
      double nextPos = valueAt(minIdx, horizontal) + spacing;
      return nextPos <= range.getMax() + EPSILON;
    }
  }

  /**
   * Number of halvings of the grid cell below the range start needed until its upper end
   * lies within the range, or -1 if more than maxIter would be needed.
   */
  int stepsToFit(Interval range, boolean horizontalAxis, int maxIter)
  {
    // Example: with origin 0, spacing 10 and range [21, 24], the cell 20..30 halves to 25 and then
    // 22.5, so the result is 2. Even maxIter 0 still checks the full cell once.
    if(range.getMin() == -Double.MAX_VALUE || range.getMax() == Double.MAX_VALUE) {
      return 0;
    }

    double lo = valueAt(indexFloor(range.getMin(), horizontalAxis), horizontalAxis);
    double hi = lo + spacing;
    int iteration = 0;

    while(iteration <= maxIter) {
      if(hi <= range.getMax() + EPSILON) {
        return iteration;
      }

      double mid = (lo + hi) / 2D;
      if(mid < range.getMin() - EPSILON) {
        lo = mid;
      } else {
        hi = mid;
      }
      iteration++;
    }
    return -1;
  }

  boolean fits(CandidatePoint point)
  {
    return fits(point.getRange(), !point.isVertical());
  }

  double valueAt(int index, boolean horizontal)
  {
    return index * spacing + (horizontal ? originX : originY);
  }

  /**
   * Returns the largest index whose value lies strictly below the position; with origin 0 and
   * spacing 10, position 20 gives 1 (value 10) and 25 gives 2.
   */
  int indexFloor(double position, boolean horizontal)
  {
    double raw = Math.floor((position - (horizontal ? originX : originY)) / spacing - EPSILON);
    if(valueAt((int)raw, horizontal) >= position) {
      raw--;
    }
    return (int)raw;
  }

  /**
   * Returns the smallest index whose value lies strictly above the position; with origin 0 and
   * spacing 10, position 20 gives 3 (value 30).
   */
  int indexCeil(double position, boolean horizontal)
  {
    double raw = Math.ceil((position - (horizontal ? originX : originY)) / spacing + EPSILON);
    if(valueAt((int)raw, horizontal) <= position) {
      raw++;
    }
    return (int)raw;
  }

  CandidatePoint snapPoint(CandidatePoint point)
  {
    Interval range = snapRange(point.getRange(), !point.isVertical());
    if(range != null) {
      return new CandidatePoint(range, point.getLocation(), point.isVertical());
    } else {
      return null;
    }
  }

  /**
   * Narrows the interval to the grid values it contains, or returns null if there are none. With
   * spacing 10, [15, 38] becomes [20, 30], while [21, 29] gives null.
   */
  Interval snapRange(Interval input, boolean horizontal)
  {
    int minIdx = indexFloor(input.getMin(), horizontal) + 1;
    int maxIdx = indexCeil(input.getMax(), horizontal) - 1;
    if(maxIdx >= minIdx) {
      return new Interval(valueAt(minIdx, horizontal), valueAt(maxIdx, horizontal));
    } else {
      return null;
    }
  }

  double snapWithin(double position, Interval bounds, boolean horizontal)
  {
    return snapWithinSteps(position, bounds, horizontal, 0);
  }

  /**
   * Nearest (possibly subdivided) grid value to the position, preferring values inside the bounds;
   * positive infinity if the bounds cannot hold one.
   */
  double snapWithinSteps(double position, Interval bounds, boolean horizontal, int maxSteps)
  {
    if(stepsToFit(bounds, horizontal, maxSteps) < 0) {
      return Double.POSITIVE_INFINITY;
    }

    // low and high bracket the clamped position, and each of the maxSteps bisections halves that
    // bracket toward it.
    double clamped = bounds.clamp(position);
    double low = valueAt(indexFloor(clamped, horizontal), horizontal);
    double high = low + spacing;

    int searchSteps;
    for(searchSteps = 0; searchSteps < maxSteps; searchSteps++) {
      double mid = (low + high) / 2D;
      if(mid >= clamped) {
        high = mid;
      } else {
        low = mid;
      }
    }

    double dLow = Math.abs(low - position);
    double dHigh = Math.abs(high - position);
    boolean useLow = dLow <= dHigh;
    double distLow = bounds.distanceTo(low);
    double distHigh = bounds.distanceTo(high);

    // low wins if it is at least as near to the position and inside the bounds, or if high lies
    // outside and low is nearer the bounds; otherwise high wins.
    if((useLow && distLow < EPSILON) || (distHigh > EPSILON && distLow < distHigh)) {
      return low;
    }
    return high;
  }

  double nearestGridValue(double position, CandidatePoint point)
  {
    return snapWithin(position, point.getRange(), !point.isVertical());
  }

  public String toString()
  {
    return (new java.lang.StringBuffer()).append("Grid[(").append(originX).append(";").append(originY).append("); ")
        .append(spacing).append("]").toString();
  }

  /**
   * Infinity here means the range holds no grid value.
   */
  double distanceToGrid(double position, CandidatePoint point)
  {
    double nearest = nearestGridValue(position, point);
    return nearest == Double.POSITIVE_INFINITY ? Double.POSITIVE_INFINITY : Math.abs(position - nearest);
  }
}
