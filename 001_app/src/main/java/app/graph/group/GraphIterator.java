/*
 * Base for lazy iterators that walk arcs from a start node and yield nodes. Subclasses supply the
 * first arc and the step between arcs. Their computeNext must set currentNode and hasMore. The
 * needsAdvance flag makes computeNext run at most once per element, so repeated hasNext calls
 * never skip a node. The context's modification count is captured at construction and checked on
 * every hasNext and next call, which fail fast once the context has changed.
 */
package app.graph.group;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import app.graph.Arc;
import app.graph.Node;

abstract class GraphIterator implements Iterator {

  final Arc firstItem;
  Arc currentItem;
  Arc nextItem;
  Node currentNode;
  boolean hasMore;
  private final int expectedModCount;
  private boolean needsAdvance;
  private final GraphContext context;

  GraphIterator(final GraphContext context, final Node master) {
    this.context = context;
    this.firstItem = firstFrom(master);
    this.currentItem = this.firstItem;
    this.expectedModCount = GraphContext.getModCount(context);
    this.needsAdvance = true;
    this.hasMore = false;
  }

  public boolean hasNext() {
    checkModification();
    return advance();
  }

  public Object next() {
    checkModification();
    if (advance()) {
      this.needsAdvance = true;
      return this.currentNode;
    }
    throw new NoSuchElementException();
  }

  /**
   * This operation is not supported for iterator instances.
   *
   * @throws UnsupportedOperationException always.
   */
  public void remove() {
    throw new UnsupportedOperationException();
  }

  abstract Arc firstFrom(Node master);

  abstract Arc nextFrom(Arc currentArc);

  abstract void computeNext();

  private boolean advance() {
    if (this.needsAdvance) {
      computeNext();
      this.needsAdvance = false;
    }
    return this.hasMore;
  }

  private void checkModification() {
    if (GraphContext.getModCount(this.context) != this.expectedModCount) {
      throw new ConcurrentModificationException();
    }
  }

}
