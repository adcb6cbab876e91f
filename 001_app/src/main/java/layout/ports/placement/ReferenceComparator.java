/*
 * Orders arcs by the x coordinate of their target nodes' positions in the layout graph of the
 * owning PortArranger.
 */
package layout.ports.placement;

import app.config.ArraySorter;
import app.graph.Arc;
import java.util.Comparator;

class ReferenceComparator implements Comparator {
   private final PortArranger owner;

   ReferenceComparator(PortArranger owner) {
      this.owner = owner;
   }

   public int compare(Object o1, Object o2) {
      return ArraySorter.compare(PortArranger.layoutOf(this.owner).getNodePosition(((Arc)o1).getTarget()).x(), PortArranger.layoutOf(this.owner).getNodePosition(((Arc)o2).getTarget()).x());
   }
}
