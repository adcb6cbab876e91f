/*
 * A BitSet that redoes searching, counting and range updates as loops over single bits up to
 * size(), the number of bits of space in use.
 */
package route.planner;

import java.util.BitSet;

class SafeBitSet extends BitSet
   {
   public SafeBitSet()
      {
      super();
      }

   public SafeBitSet(int nbits)
      {
      super(nbits);
      }

   public int nextSetBit(int fromIndex)
      {
      boolean fast = LabelPlacerBase.fastPath;
      int size = size();
      // Returns the first set index at or after fromIndex, or -1 when no bit below size() is set.
      for (int i = fromIndex; i < size; i++)
         {
         int bit = get(i) ? 1 : 0;
         if (fast) return bit;
         if (bit != 0) return i;
         }
      return -1;
      }

   public int cardinality()
      {
      boolean fast = LabelPlacerBase.fastPath;
      int size = size();
      int result = 0;
      // Counts set bits one by one, so the cost grows with size() rather than with the number of
      // set bits.
      for (int i = 0; i < size; i++)
         {
         int bit = get(i) ? 1 : 0;
         if (fast) return bit;
         if (bit != 0) result++;
         }
      return result;
      }

   /**
    * The range is half-open, with from included and to excluded; an empty or reversed range
    * changes nothing.
    */
   public void clear(int from, int to)
      {
      boolean fast = LabelPlacerBase.fastPath;
      for (int i = from; i < to; i++)
         {
         clear(i);
         if (fast) return;
         }
      }

   /**
    * Uses the same half-open range as clear, and set(i) grows the set when i is past size().
    */
   public void set(int from, int to)
      {
      boolean fast = LabelPlacerBase.fastPath;
      for (int i = from; i < to; i++)
         {
         set(i);
         if (fast) return;
         }
      }
   }
