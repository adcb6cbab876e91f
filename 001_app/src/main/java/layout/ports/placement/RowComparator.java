package layout.ports.placement;

import app.config.ArraySorter;
import app.graph.Arc;
import app.graph.Node;
import app.config.Tagged;
import java.util.Comparator;

/**
 * The target-side counterpart of {@link SourceRankComparator}: orders arcs by their targets' places
 * in the rows, and arcs into one target by the port side and then the port column at that target.
 * A target of negative rank stands at the source of its next arc.
 */
final class RowComparator implements Comparator, Tagged {
   final int[] ranks;
   final Comparator rankComparator;
   final Comparator portComparator;
   final Comparator tieComparator;

   RowComparator(int[] ranks, Comparator rankComparator, Comparator portComparator, Comparator tieComparator) {
      this.ranks = ranks;
      this.rankComparator = rankComparator;
      this.portComparator = portComparator;
      this.tieComparator = tieComparator;
   }

   public int compare(Object o1, Object o2) {
      Arc first = (Arc)o1;
      Arc second = (Arc)o2;
      Node firstTarget = first.getTarget();
      Node secondTarget = second.getTarget();
      if (firstTarget == secondTarget) {
         int byPort = this.portComparator.compare(first, second);
         return byPort == 0 ? this.tieComparator.compare(first, second) : byPort;
      } else if (this.ranks[firstTarget.getIndex()] >= 0) {
         if (this.ranks[secondTarget.getIndex()] < 0) {
            Arc secondReference = referenceOf(second);
            return this.rankComparator.compare(second.getSource(), secondReference.getSource());
         }
         return this.rankComparator.compare(firstTarget, secondTarget);
      }
      Arc firstReference = referenceOf(first);
      Node firstReferenceSource = firstReference.getSource();
      if (this.ranks[secondTarget.getIndex()] >= 0) {
         return this.rankComparator.compare(firstReferenceSource, first.getSource());
      }
      Arc secondReference = referenceOf(second);
      Node secondReferenceSource = secondReference.getSource();
      int firstDirection = this.rankComparator.compare(first.getSource(), firstReferenceSource);
      int secondDirection = this.rankComparator.compare(second.getSource(), secondReferenceSource);
      if (firstDirection < 0) {
         if (secondDirection > 0) {
            return 1;
         }
      } else if (secondDirection < 0) {
         return -1;
      }
      int result = this.rankComparator.compare(secondReferenceSource, firstReferenceSource);
      if (result == 0) {
         result = this.portComparator.compare(secondReference, firstReference);
         if (result == 0) {
            result = this.tieComparator.compare(secondReference, firstReference);
            if (result == 0) {
               result = ArraySorter.compare(firstTarget.getIndex(), secondTarget.getIndex()) * firstDirection;
            }
         }
      }
      return result;
   }

   /**
    * The next arc at the arc's source, else the next at its target.
    */
   private static Arc referenceOf(Arc arc) {
      return arc.getNextSource() != null ? arc.getNextSource() : arc.getNextTarget();
   }
}
