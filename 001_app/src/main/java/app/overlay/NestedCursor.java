/*
 * Flattens a two-level walk: an outer arc iterator over the source's nodes and an inner cursor
 * over the current node's children. Each child in turn becomes current, and nodes without children
 * are skipped in both directions. current becomes null once either end is passed, which is what
 * hasNext reports.
 */
package app.overlay;

import app.graph.ArcIterator;

// Walks the children of every node of the table, node after node.
class NestedCursor implements Cursor {

  Element current;

  EditableValue source;

  ArcIterator outer;
  /**
   * Cursor over the children of the node the outer iterator is on; it is replaced whenever the
   * walk reaches a new node with children.
   */
  Cursor inner;

  NestedCursor(EditableValue source) {
    this.source = source;
    outer = source.arcIterator();
    this.findFirst();
  }

  public Object currentObject() {
    return current;
  }

  public Element getCurrent() {
    return current;
  }

  public void findFirst() {
    for (outer.findFirst(); outer.hasNext(); outer.next()) {
      Node node;
      node = source.nodeAt(outer.getCurrent());
      if (node.childCount() > 0) {
        inner = node.children();
        current = inner.getCurrent();
        return;
      }
      current = null;
    }
  }

  public void findLast() {
    for (outer.findLast(); outer.hasNext(); outer.previous()) {
      Node node;
      node = source.nodeAt(outer.getCurrent());
      if (node.childCount() > 0) {
        inner = node.children();
        inner.findLast();
        current = inner.getCurrent();
        return;
      }
      current = null;
    }
  }

  public void next() {

    // The inner cursor is tried first, and only when it runs out does outer move on to later
    // nodes.
    inner.next();
    if (inner.hasNext()) {
      current = inner.getCurrent();
      return;
    }

    outer.next();
    for (; outer.hasNext(); outer.next()) {
      Node node;
      node = source.nodeAt(outer.getCurrent());
      if (node.childCount() > 0) {
        inner = node.children();
        current = inner.getCurrent();
        return;
      }
    }
    current = null;
  }

  public void previous() {

    inner.previous();
    if (inner.hasNext()) {
      current = inner.getCurrent();
      return;
    }

    outer.previous();
    for (; outer.hasNext(); outer.previous()) {
      Node node;
      node = source.nodeAt(outer.getCurrent());
      if (node.childCount() > 0) {
        inner = node.children();
        // Stepping backwards into a node starts at its last child, as findLast does.
        inner.findLast();
        current = inner.getCurrent();
        return;
      }
    }
    current = null;
  }

  public boolean hasNext() {
    return (current != null);
  }

  /**
   * Removal is refused, so the cursor only reads.
   */
  public int remove() {
    throw new UnsupportedOperationException();
  }
}
