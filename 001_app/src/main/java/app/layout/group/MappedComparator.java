/*
 * Compares nodes by first mapping each one to its original through LayoutBase.getOriginal and then
 * applying the wrapped comparator to those originals.
 */
package app.layout.group;

import java.util.Comparator;

import app.graph.Node;

class MappedComparator implements Comparator {
  private final Comparator comparator;
  private final LayoutBase layoutBase;

  MappedComparator(LayoutBase layoutBase, Comparator comparator) {
    this.layoutBase = layoutBase;
    this.comparator = comparator;
  }

  public int compare(Object o1, Object o2) {
    Node v = layoutBase.getOriginal((Node) o1);
    Node u = layoutBase.getOriginal((Node) o2);
    return comparator.compare(v, u);
  }
}
