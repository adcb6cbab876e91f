/*
 * Orders PortSpec objects by their position field; the same object compares equal without reading
 * it.
 */
package layout.ports.placement;

import app.config.ArraySorter;
import java.util.Comparator;

class SegmentComparator implements Comparator {
   private final Host host;

   SegmentComparator(Host host) {
      this.host = host;
   }

   public int compare(Object o1, Object o2) {
      if (o1 == o2) {
         return 0;
      } else {
         PortSpec first = (PortSpec)o1;
         PortSpec second = (PortSpec)o2;
         return ArraySorter.compare(first.position, second.position);
      }
   }
}
