package app.table.editor;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates the children of a group of editors in order.
 */
final class ChildIterator implements Iterator {
   private final ItemGroup group;
   private int index;

   ChildIterator(ItemGroup group) {
      this.group = group;
   }

   public boolean hasNext() {
      return index < group.size();
   }

   public Object next() {
      if (!hasNext())
         throw new NoSuchElementException();
      return group.get(index++);
   }
}
