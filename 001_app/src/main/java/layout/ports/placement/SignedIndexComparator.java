/*
 * Orders Node objects by their entry in nodeIndex, using ArraySorter.compare after undoing the
 * negative encoding, so an entry's sign never affects the order.
 */
package layout.ports.placement;

import app.config.ArraySorter;
import app.graph.Node;
import java.util.Comparator;

final class SignedIndexComparator implements Comparator {
   final int[] nodeIndex;

   SignedIndexComparator(int[] nodeIndex) {
      this.nodeIndex = nodeIndex;
   }

   public int compare(Object first, Object second) {
      int firstIndex = this.nodeIndex[((Node)first).getIndex()];
      int secondIndex = this.nodeIndex[((Node)second).getIndex()];
      // negative entries encode the index as -(index + 1)
      if (firstIndex < 0) {
         // Example: entries -3 and 2 both decode to 2 and compare equal.
         firstIndex = -(firstIndex + 1);
      }

      if (secondIndex < 0) {
         secondIndex = -(secondIndex + 1);
      }

      return ArraySorter.compare(firstIndex, secondIndex);
   }
}
