/*
 * Orders arcs by the byte rank stored in ranks at each arc's index, so ranks must cover every arc
 * index compared.
 */
package layout.ports.placement;

import app.config.ArraySorter;
import app.graph.Arc;
import java.util.Comparator;

final class ByteRankComparator implements Comparator {
   final byte[] ranks;

   ByteRankComparator(byte[] ranks) {
      this.ranks = ranks;
   }

   public int compare(Object o1, Object o2) {
      byte firstRank = this.ranks[((Arc)o1).getIndex()];
      byte secondRank = this.ranks[((Arc)o2).getIndex()];
      // a rank of -2 sorts after all others
      if (firstRank == -2) {
         if (secondRank == -2) {
            // Two -2 ranks compare equal.
            return 0;
         } else {
            return 1;
         }
      } else if (secondRank == -2) {
         return -1;
      } else {
         return ArraySorter.compare(firstRank, secondRank);
      }
   }
}
