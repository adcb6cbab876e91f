/*
 * Orders arcs by a chain of comparators. It first uses ComparatorFactory.compareSafely with
 * byOrder, then byTie. Next it compares by source rank, where a source with a negative rank is
 * replaced by the target of a reference arc. For equal source ranks it falls back to byFinal, then
 * the replaceable fallback, then the arc index. ranks is indexed by node index, and the
 * negative-rank handling matches SourceRankComparator's.
 */
package layout.ports.placement;

import app.config.ArraySorter;
import app.config.Tagged;
import app.graph.Arc;
import app.graph.Node;
import java.util.Comparator;

final class CompoundComparator implements Comparator, Tagged {
   private final Comparator byLayer;
   private final Comparator byRank;
   private final Comparator byOrder;
   private final Comparator byTie;
   private final Comparator byFinal;
   private Comparator fallback;
   private final int[] ranks;
   private final NodeEdgeInfoProvider graph;

   CompoundComparator(int[] ranks, Comparator byLayer, Comparator byRank, Comparator byOrder, Comparator byTie, Comparator byFinal, Comparator fallback, NodeEdgeInfoProvider graph) {
      this.ranks = ranks;
      this.graph = graph;
      this.byLayer = byLayer;
      this.byRank = byRank;
      this.byOrder = byOrder;
      this.byTie = byTie;
      this.fallback = fallback;
      this.byFinal = byFinal;
   }

   public Comparator getFallback() {
      return this.fallback;
   }

   /**
    * The fallback is only reached when two arcs with non-negative source ranks tie on byRank and
    * byFinal, so it must be non-null by then.
    */
   public void setFallback(Comparator fallback) {
      this.fallback = fallback;
   }

   public int compare(Object o1, Object o2) {
      Arc first = (Arc)o1;
      Arc second = (Arc)o2;
      Node firstTarget = first.getTarget();
      Node secondTarget = second.getTarget();
      int result = ComparatorFactory.compareSafely(first, second, this.byOrder, this.ranks, this.graph);
      if (result != 0) {
         return result;
      }

      int tie = this.byTie.compare(first, second);
      if (tie != 0) {
         return tie;
      }

      Node firstSource = first.getSource();
      Node secondSource = second.getSource();
      // a negative rank means the source is a dummy; compare via its reference edge instead
      if (this.ranks[firstSource.getIndex()] < 0) {
         // The reference arc is getPrevSource when present, otherwise getPrevTarget, which must
         // then be non-null.
         Arc firstReference = first.getPrevSource() == null ? first.getPrevTarget() : first.getPrevSource();
         Node firstReferenceTarget = firstReference.getTarget();
         if (this.ranks[secondSource.getIndex()] < 0) {
            Arc secondReference = second.getPrevSource() == null ? second.getPrevTarget() : second.getPrevSource();
            Node secondReferenceTarget = secondReference.getTarget();
            // A direction is the sign of an arc's target compared with its reference target under
            // byRank.
            int firstDirection = this.byRank.compare(firstTarget, firstReferenceTarget);
            int secondDirection = this.byRank.compare(secondTarget, secondReferenceTarget);
            // Opposite directions decide at once: a negative first with a positive second returns
            // 1, and a zero or positive first with a negative second returns -1; other pairs fall
            // through.
            if (firstDirection < 0) {
               if (secondDirection > 0) {
                  return 1;
               }
            } else if (secondDirection < 0) {
               return -1;
            }

            // These comparisons take second before first, reversing their order.
            int byReferenceRank = this.byRank.compare(secondReferenceTarget, firstReferenceTarget);
            if (byReferenceRank == 0) {
               int byReferenceOrder = this.byOrder.compare(secondReference, firstReference);
               if (byReferenceOrder == 0) {
                  int byReferenceTie = this.byTie.compare(secondReference, firstReference);
                  if (byReferenceTie == 0) {
                     // The source index is the last resort, multiplied by the first direction, so
                     // it is inverted for a negative direction and becomes 0 when the direction is
                     // 0.
                     return ArraySorter.compare(firstSource.getIndex(), secondSource.getIndex()) * firstDirection;
                  }

                  return byReferenceTie;
               }

               return byReferenceOrder;
            }

            return byReferenceRank;
         }

         // Only the first source is negative-ranked: the first arc alone decides, its reference
         // target against its own target.
         return this.byRank.compare(firstReferenceTarget, firstTarget);
      }

      if (this.ranks[secondSource.getIndex()] < 0) {
         Node secondReferenceTarget = second.getPrevSource() == null ? second.getPrevTarget().getTarget() : second.getPrevSource().getTarget();
         // Only the second source is negative-ranked: the second arc alone decides, its target
         // against its reference target.
         return this.byRank.compare(secondTarget, secondReferenceTarget);
      }

      int bySourceRank = this.byRank.compare(firstSource, secondSource);
      if (bySourceRank == 0) {
         int byFinalOrder = this.byFinal.compare(first, second);
         if (byFinalOrder == 0) {
            int byFallback = this.fallback.compare(first, second);
            if (byFallback == 0) {
               // Remaining ties end on arc index.
               return ArraySorter.compare(first.getIndex(), second.getIndex());
            }

            return byFallback;
         }

         return byFinalOrder;
      }

      return bySourceRank;
   }
}
