package app.config;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** The elements of an iterator that the predicate accepts, in their order. */
public class FilteredIterator implements Iterator {
  private final Iterator source;
  private final NodePredicate predicate;
  private Object next;
  private boolean hasNext;

  public FilteredIterator(Iterator source, NodePredicate predicate) {
    this.source = source;
    this.predicate = predicate;
    step();
  }

  private void step() {
    hasNext = false;
    while (source.hasNext()) {
      Object o = source.next();
      if (predicate.test(o)) {
        next = o;
        hasNext = true;
        return;
      }
    }
  }

  public boolean hasNext() {
    return hasNext;
  }

  public Object next() {
    if (!hasNext)
      throw new NoSuchElementException();
    Object o = next;
    step();
    return o;
  }
}
