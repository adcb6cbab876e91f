/*
 * Compares Arc objects with an optional base comparator and breaks its ties by a rank given to
 * each arc's source or target node. Ranks are handed out lazily per key from BucketQueue.keyOf,
 * each taking the next value from an ordinal table built once in the constructor. A key's rank
 * therefore depends on the order in which compare first meets it.
 */
package layout.ports.placement;

import app.config.ArraySorter;
import app.config.IntMaps;
import app.config.SeededRandom;
import app.graph.Arc;
import app.graph.Node;
import app.graph.NodeMap;
import java.util.Comparator;

class RankCachingComparator implements Comparator {
   private final Comparator baseComparator;
   private final boolean useSourceSide;
   private int[] ordinals;
   private final NodeMap rankMap;
   /**
    * Each distinct key consumes one ordinals entry, so the table needs room for every key seen.
    */
   private int nextRank;
   private final BucketQueue owner;

   RankCachingComparator(BucketQueue owner, Comparator baseComparator, boolean useSourceSide, SeededRandom random) {
      boolean flag = Config2.X;
      this.owner = owner;
      this.baseComparator = baseComparator;
      this.useSourceSide = useSourceSide;
      this.nextRank = 0;
      this.rankMap = IntMaps.newIndexedMap();
      // Without a random source, ordinals are 1..n in order, with n from
      // BucketQueue.sizeOf(owner), so the first key seen ranks 1 and the next ranks 2.
      if (random == null) {
         this.ordinals = new int[BucketQueue.sizeOf(owner)];
         int i = 0;

         do {
            if (i >= this.ordinals.length) {
               return;
            }

            this.ordinals[i] = i + 1;
            ++i;
         } while(!flag);
      }

      // Otherwise the table comes from random.sample, with arguments of twice and four times that
      // size.
      this.ordinals = random.sample(BucketQueue.sizeOf(owner) * 2, 1, BucketQueue.sizeOf(owner) * 4);
   }

   private int rankOf(Node node) {
      Object key = BucketQueue.keyOf(this.owner, node);
      // Nodes without a key all share rank 0 and never consume an ordinal.
      if (key != null) {
         if (this.rankMap.get(key) == null) {
            this.rankMap.set(key, this.ordinals[this.nextRank++]);
         }

         return this.rankMap.getInt(key);
      } else {
         return 0;
      }
   }

   public int compare(Object first, Object second) {
      if (this.baseComparator != null) {
         int result = this.baseComparator.compare(first, second);
         if (result != 0) {
            return result;
         }
      }

      // useSourceSide picks which endpoint's key ranks the arc; elements must be Arc instances.
      Node firstNode = this.useSourceSide ? ((Arc)first).getSource() : ((Arc)first).getTarget();
      Node secondNode = this.useSourceSide ? ((Arc)second).getSource() : ((Arc)second).getTarget();
      return ArraySorter.compare(this.rankOf(firstNode), this.rankOf(secondNode));
   }
}
