package layout.ports.placement;

import app.config.ArraySorter;
import java.util.Comparator;

/**
 * Compares handles only by their position value (its y); elements must be EdgeHandle instances.
 */
class NodeOrderComparator implements Comparator {
   private final HandleSorter owner;

   NodeOrderComparator(HandleSorter owner) {
      this.owner = owner;
   }

   public int compare(Object first, Object second) {
      EdgeHandle firstHandle = (EdgeHandle)first;
      EdgeHandle secondHandle = (EdgeHandle)second;
      return ArraySorter.compare(firstHandle.getPosition().y, secondHandle.getPosition().y);
   }
}
