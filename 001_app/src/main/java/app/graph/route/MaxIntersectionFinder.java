package app.graph.route;

import app.geom.Distance;
import app.geom.PairListener;
import app.geom.SweepInput;

/**
 * Keeps the intersecting segment pair with the largest index distance and notes whether more than one pair
 * intersected.
 */
class MaxIntersectionFinder implements PairListener {

  private SegmentPiecePair bestCandidate;
  private boolean ambiguous;

  MaxIntersectionFinder() {
    bestCandidate = null;
    ambiguous = false;
  }

  public void accept(Object o1, Object o2) {

    final SegmentPiece seg1 = (SegmentPiece) o1;
    final SegmentPiece seg2 = (SegmentPiece) o2;

    final Distance intersection = SweepInput.intersect(seg1, seg2);
    if (intersection != null) {
      final int segmentDelta = Math.abs(seg2.index - seg1.index);
      // Any second intersecting pair marks the result ambiguous, even if it does not replace the
      // kept one.
      if (bestCandidate != null) {
        ambiguous = true;
      }
      // The comparison is strict, so on equal index distance the first pair found is kept.
      if (bestCandidate == null || segmentDelta > bestCandidate.index) {
        bestCandidate = new SegmentPiecePair(seg1, seg2, intersection, segmentDelta);
      }
    }
  }

  /** The crossing pair kept, the one furthest apart along the route; null when none crossed. */
  static SegmentPiecePair getBestCandidate(MaxIntersectionFinder finder) {
    return finder.bestCandidate;
  }

  /** Whether more than one pair crossed, so the route is searched again once the kept one is cut. */
  static boolean isAmbiguous(MaxIntersectionFinder finder) {
    return finder.ambiguous;
  }
}
