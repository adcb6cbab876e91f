/*
 * Read-only iterator that walks an ArrayList from its last element to its first. The index starts
 * at size-1, so an empty list yields nothing.
 */
package app.overlay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

final class ReverseListIterator implements Iterator {

  // === Attributes

  private final ArrayList items;
  private int index;

  // === Constructor

  ReverseListIterator(ArrayList items) {
    this.items = items;
    index = items.size() - 1;
  }

  // === Iterator

  public boolean hasNext() {
    try {
      return index > -1;
    }
    catch (IndexOutOfBoundsException e) { throw e; }
  }

  public Object next() {
    try {
      // The post-decrement returns the current item. Once the index passes the front, it is -1,
      // get throws, and the exception is turned into NoSuchElementException.
      return items.get(index--);
    }
    catch (IndexOutOfBoundsException e) { throw new NoSuchElementException(); }
  }

  public void remove() {
    throw new UnsupportedOperationException();
  }
}
