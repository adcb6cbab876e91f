/*
 * Sorts SweepItems by the kind of their event point only. Overlapping non-start points rank 0 and
 * come first, start points rank 1, and other points rank 2. Items of equal rank compare as 0, so a
 * stable sort keeps their existing order.
 */
package app.sweep;

import java.util.Comparator;

import app.layout2.EventPoint;
import app.layout2.SweepItem;

class SweepItemComparator implements Comparator {
   private static final int RANK_NONE = 0;
   private static final int RANK_START = 1;
   private static final int RANK_END = 2;

   public int compare(Object first, Object second) {
      SweepItem firstSi = (SweepItem)first;
      SweepItem secondSi = (SweepItem)second;
      int aRank = this.rankOf(firstSi.getEventPoint());
      int bRank = this.rankOf(secondSi.getEventPoint());
      if (aRank < bRank) {
         return -1;
      } else if (aRank > bRank) {
         return 1;
      } else {
         return 0;
      }
   }

   private int rankOf(EventPoint point) {
      if (point.isStart()) {
         return 1;
      } else {
         // The point is known not to be a start here, so this yields 2 when it does not overlap
         // and 0 when it does.
         return !point.isOverlapping() && !point.isStart() ? 2 : 0;
      }
   }
}
