/*
 * Orders arcs by their source nodes' ranks, with ranks indexed by node index. A negative rank
 * marks a source that is compared through the target of a reference arc instead: getPrevSource, or
 * getPrevTarget when that is null. Arcs sharing a source are ordered by portComparator, then
 * tieComparator.
 */
package layout.ports.placement;

import app.config.ArraySorter;
import app.config.Tagged;
import app.graph.Arc;
import app.graph.Node;
import java.util.Comparator;

final class SourceRankComparator implements Comparator, Tagged {
   final int[] ranks;
   final Comparator rankComparator;
   final Comparator portComparator;
   final Comparator tieComparator;

   SourceRankComparator(int[] ranks, Comparator rankComparator, Comparator portComparator, Comparator tieComparator) {
      this.ranks = ranks;
      this.rankComparator = rankComparator;
      this.portComparator = portComparator;
      this.tieComparator = tieComparator;
   }

   public int compare(Object o1, Object o2) {
      Arc first = (Arc)o1;
      Arc second = (Arc)o2;
      Node firstSource = first.getSource();
      Node secondSource = second.getSource();
      if (firstSource == secondSource) {
         int byPort = this.portComparator.compare(first, second);
         return byPort == 0 ? this.tieComparator.compare(first, second) : byPort;
      } else if (this.ranks[firstSource.getIndex()] >= 0) {
         // Only the second source is negative: the second arc alone decides, its target against
         // its reference target.
         if (this.ranks[secondSource.getIndex()] < 0) {
            Arc secondReference = second.getPrevSource() == null ? second.getPrevTarget() : second.getPrevSource();
            Node secondReferenceTarget = secondReference.getTarget();
            return this.rankComparator.compare(second.getTarget(), secondReferenceTarget);
         } else {
            // Both ranks are non-negative: rankComparator decides on the source nodes and may
            // return 0.
            return this.rankComparator.compare(firstSource, secondSource);
         }
      } else {
         Arc firstReference = first.getPrevSource() == null ? first.getPrevTarget() : first.getPrevSource();
         Node firstReferenceTarget = firstReference.getTarget();
         if (this.ranks[secondSource.getIndex()] < 0) {
            Arc secondReference = second.getPrevSource() == null ? second.getPrevTarget() : second.getPrevSource();
            Node secondReferenceTarget = secondReference.getTarget();
            // Each direction is the sign of an arc's target against its reference target; opposite
            // signs decide at once, e.g. directions -1 and 1 return 1.
            int firstDirection = this.rankComparator.compare(first.getTarget(), firstReferenceTarget);
            int secondDirection = this.rankComparator.compare(second.getTarget(), secondReferenceTarget);
            if (firstDirection < 0) {
               if (secondDirection > 0) {
                  return 1;
               }
            } else if (secondDirection < 0) {
               return -1;
            }

            // Reference targets, then reference arcs by port and by tie, are compared second
            // before first, reversing their order.
            int result = this.rankComparator.compare(secondReferenceTarget, firstReferenceTarget);
            if (result == 0) {
               result = this.portComparator.compare(secondReference, firstReference);
               if (result == 0) {
                  result = this.tieComparator.compare(secondReference, firstReference);
                  if (result == 0) {
                     // The source index breaks the last tie, multiplied by firstDirection, so it
                     // is inverted for a negative direction and becomes 0 when the direction is 0.
                     result = ArraySorter.compare(firstSource.getIndex(), secondSource.getIndex());
                     result *= firstDirection;
                  }
               }
            }

            return result;
         } else {
            // Only the first source is negative: the first arc alone decides, its reference target
            // against its own target.
            return this.rankComparator.compare(firstReferenceTarget, first.getTarget());
         }
      }
   }
}
