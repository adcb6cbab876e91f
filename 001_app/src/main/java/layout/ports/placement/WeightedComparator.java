/*
 * Orders objects by the primary comparator when it is present and non-zero. Otherwise it uses the
 * mean weight of the Router collection that attributes maps each object to, reading weights for
 * the fixed cls and index.
 */
package layout.ports.placement;

import app.config.Tagged;
import app.graph.Attributes;
import app.layout2.Router;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

class WeightedComparator implements Comparator, Tagged {
   private final Attributes attributes;
   private final Comparator primary;
   private final byte cls;
   private final int index;

   WeightedComparator(Attributes attributes, Comparator primary, byte cls, int index) {
      this.attributes = attributes;
      this.primary = primary;
      this.index = index;
      this.cls = cls;
   }

   public int compare(Object o1, Object o2) {
      boolean abort = Config2.X;

      if (primary != null && primary.compare(o1, o2) != 0) {
         return primary.compare(o1, o2);
      } else if (attributes == null) {
         return 0;
      } else {
         Collection firstSlots = (Collection)attributes.get(o1);

         Collection secondSlots = (Collection)attributes.get(o2);
         // An object with no collection sorts before one that has a collection; two without
         // collections are equal.
         if (firstSlots == null && secondSlots == null) {
            return 0;
         } else if (firstSlots == null) {
            return -1;
         } else if (secondSlots == null) {
            return 1;
         } else {
            // compare the average weights of both collections
            double firstAverage = 0.0D;
            Iterator firstIterator = firstSlots.iterator();

            while(true) {
               if (!firstIterator.hasNext()) {
                  // An empty collection gives 0 / 0, which is NaN; the cast below turns a NaN
                  // difference into 0.
                  firstAverage /= (double)firstSlots.size();
                  break;
               }

               firstAverage += ((Router)firstIterator.next()).weight(this.cls, this.index);
               if (abort) {
                  break;
               }
            }

            double secondAverage = 0.0D;
            Iterator secondIterator = secondSlots.iterator();

            while(true) {
               if (!secondIterator.hasNext()) {
                  secondAverage /= (double)secondSlots.size();
                  break;
               }

               secondAverage += ((Router)secondIterator.next()).weight(this.cls, this.index);
               if (abort) {
                  break;
               }
            }

            // The difference is scaled by 100 and truncated, so means closer than 0.01 compare
            // equal: 0.50 against 0.494 gives 0.6, which becomes 0. Very large differences
            // saturate at the int limits.
            return (int)(100.0D * (firstAverage - secondAverage));
         }
      }
   }
}
