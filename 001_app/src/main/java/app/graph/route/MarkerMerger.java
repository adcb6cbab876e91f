/*
 * Handles a pair of crossing markers by counting, on the type-one marker, what kind the other
 * marker is. A pair where both or neither are type one is ignored. A type-three partner raises
 * count B, a type-two partner raises count C, and any other type, including none, raises count A.
 */
package app.graph.route;

import app.geom.PairListener;

class MarkerMerger implements PairListener
{
  public void accept(Object a, Object b)
  {
    CrossingMarker ca = (CrossingMarker) a;
    CrossingMarker cb = (CrossingMarker) b;
    if (isTypeOne(ca) == isTypeOne(cb))
    {
      return;
    }
    // combine type one with other types
    CrossingMarker one = isTypeOne(ca) ? ca : cb;
    CrossingMarker other = isTypeOne(ca) ? cb : ca;
    if (isTypeThree(other))
    {
      CrossingMarker.incrementCountB(one);
      return;
    }
    if (isTypeTwo(other))
    {
      CrossingMarker.incrementCountC(one);
      return;
    }
    CrossingMarker.incrementCountA(one);
  }

  private static boolean isTypeThree(CrossingMarker half)
  {
    return half.type() == CrossingMarker.TYPE_THREE;
  }

  private static boolean isTypeTwo(CrossingMarker half)
  {
    return half.type() == CrossingMarker.TYPE_TWO;
  }

  private static boolean isTypeOne(CrossingMarker half)
  {
    return half.type() == CrossingMarker.TYPE_ONE;
  }
}
