/*
 * Orders elements by their double in priorities, negating both before ArraySorter.compare so the
 * result is reversed relative to comparing the raw priorities.
 */
package layout.ports.placement;

import app.config.ArraySorter;
import app.graph.Attributes;
import java.util.Comparator;

class PriorityComparator implements Comparator {
   private final Attributes priorities;

   PriorityComparator(Attributes priorities) {
      this.priorities = priorities;
   }

   public int compare(Object first, Object second) {
      return ArraySorter.compare(-this.priorities.getDouble(first), -this.priorities.getDouble(second));
   }
}
