/*
 * Iterates over an array from index 0 in order; next throws NoSuchElementException once every
 * element has been returned, and remove is unsupported.
 */
package layout.ports.placement;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class ArrayIterator implements Iterator {
   private final Object[] items;
   private int index;

   ArrayIterator(Object[] items) {
      this.items = items;
      this.index = 0;
   }

   public boolean hasNext() {
      try {
         return this.index < this.items.length;
      } catch (NoSuchElementException e) {
         throw e;
      }
   }

   public Object next() {
      try {
         if (!this.hasNext()) {
            throw new NoSuchElementException();
         }
      } catch (NoSuchElementException e) {
         throw e;
      }

      // Post-increment returns the current element and advances in one step.
      return this.items[this.index++];
   }

   public void remove() {
      throw new UnsupportedOperationException();
   }
}
