/*
 * Hash key for a pair of nodes plus a key object and a reversed flag, carrying a mutable mark that
 * equals and hashCode ignore.
 */
package app.layout.group;

import app.graph.Node;

class NodePairKey {
  final Node firstNode;
  final Node secondNode;
  private final Object key;
  final boolean reversed;
  /**
   * Not part of equals or hashCode, so marking a key never changes how it matches in a hash map.
   */
  private boolean marked;

  NodePairKey(Node refNode, Node otherNode, Object key, boolean reversed) {
    // Unless reversed is set, the lower-index node goes first, so index 5 with 2 and index 2 with
    // 5 give equal keys; with reversed set, refNode always stays first.
    boolean swap = (reversed || refNode.getIndex() < otherNode.getIndex());
    this.firstNode = swap ? refNode : otherNode;
    this.secondNode = swap ? otherNode : refNode;
    this.key = key;
    this.reversed = reversed;
  }

  boolean getMarked() {
    return marked;
  }

  void setMarked(boolean marked) {
    this.marked = marked;
  }

  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    NodePairKey that = (NodePairKey) o;

    if (reversed != that.reversed) {
      return false;
    }
    if (!firstNode.equals(that.firstNode)) {
      return false;
    }

    if (!secondNode.equals(that.secondNode)) {
      return false;
    }
    if (key != null ? !key.equals(that.key) : that.key != null) {
      return false;
    }

    return true;
  }

  public int hashCode() {
    int result;
    result = firstNode.hashCode();
    result = 31 * result + secondNode.hashCode();
    result = 31 * result + ((key != null) ? key.hashCode() : 0);
    result = 31 * result + (reversed ? 1 : 0);
    return result;
  }
}
