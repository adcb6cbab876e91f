/*
 * Marks a box for a sweep, with one of four fixed types and three counters that MarkerMerger
 * raises on type-one markers. The edge constructor gives type none, the box-and-flag constructor
 * gives type two or three, and the box-and-distance constructor gives type one.
 */
package app.graph.route;

import app.geom.Rect;
import app.geom.SweepHandler;

class CrossingMarker implements SweepHandler
{
  static final int TYPE_NONE = 0;
  static final int TYPE_ONE = 1;
  static final int TYPE_TWO = 2;
  static final int TYPE_THREE = 3;

  private final int type;
  private final Rect box;
  private int countA;
  private int countB;
  private int countC;
  /**
   * Set only by the type-one constructor and zero otherwise.
   */
  private double distance;

  CrossingMarker(EdgeData current)
  {
    this.type = TYPE_NONE;
    this.box = current.getBounds();
  }

  CrossingMarker(Rect box, boolean fallback)
  {
    this.type = fallback ? TYPE_THREE : TYPE_TWO;
    this.box = box;
  }

  CrossingMarker(Rect box, double distance)
  {
    this.type = TYPE_ONE;
    this.box = box;
    this.distance = distance;
  }

  public Rect getBounds()
  {
    return box;
  }

  public int type(){
    return type;
  }

  static int getCountB(CrossingMarker ray)
  {
    return ray.countB;
  }

  static int getCountC(CrossingMarker ray)
  {
    return ray.countC;
  }

  static double getDistance(CrossingMarker ray)
  {
    return ray.distance;
  }

  static int getCountA(CrossingMarker ray)
  {
    return ray.countA;
  }

  /**
   * Post-increment, so each increment helper returns the count as it was before it rose.
   */
  static int incrementCountB(CrossingMarker ray)
  {
    return ray.countB++;
  }

  static int incrementCountC(CrossingMarker ray)
  {
    return ray.countC++;
  }

  static int incrementCountA(CrossingMarker ray)
  {
    return ray.countA++;
  }
}
