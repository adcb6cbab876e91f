package layout.ports.placement;

import app.config.ArraySorter;
import app.graph.Arc;
import app.layout2.LayoutGraph;
import java.util.Comparator;

/**
 * Orders arcs by port offset: upper reads source points, otherwise target points; centered (the
 * ports on a node's left or right side) compares y, otherwise x, the axis along the side.
 */
final class PortPositionComparator implements Comparator {
   boolean upper;
   LayoutGraph layout;
   boolean centered;

   PortPositionComparator(LayoutGraph layout, boolean upper, boolean centered) {
      this.upper = upper;
      this.layout = layout;
      this.centered = centered;
   }

   public int compare(Object first, Object second) {
      Arc secondArc = (Arc)second;
      Arc firstArc = (Arc)first;
      if (this.upper) {
         // Second is compared against first, so arcs with larger coordinates sort earlier.
         return !this.centered ? ArraySorter.compare(this.layout.getEdgeSourcePoint(secondArc).x, this.layout.getEdgeSourcePoint(firstArc).x) : ArraySorter.compare(this.layout.getEdgeSourcePoint(secondArc).y, this.layout.getEdgeSourcePoint(firstArc).y);
      } else {
         return !this.centered ? ArraySorter.compare(this.layout.getEdgeTargetPoint(secondArc).x, this.layout.getEdgeTargetPoint(firstArc).x) : ArraySorter.compare(this.layout.getEdgeTargetPoint(secondArc).y, this.layout.getEdgeTargetPoint(firstArc).y);
      }
   }
}
