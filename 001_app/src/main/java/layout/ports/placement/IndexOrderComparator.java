/*
 * Orders Node objects by the value nodeIndex stores at each node's getIndex(), via
 * ArraySorter.compare; the array is held by reference, so later writes change the order.
 */
package layout.ports.placement;

import app.graph.Node;
import app.config.ArraySorter;
import java.util.Comparator;

final class IndexOrderComparator implements Comparator {
   final int[] nodeIndex;

   IndexOrderComparator(int[] nodeIndex) {
      this.nodeIndex = nodeIndex;
   }

   public int compare(Object first, Object second) {
      return ArraySorter.compare(this.nodeIndex[((Node)first).getIndex()], this.nodeIndex[((Node)second).getIndex()]);
   }
}
