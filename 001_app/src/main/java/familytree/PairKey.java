/*
 * Key for an ordered pair of nodes; equality compares both nodes by identity, so (a, b) and (b, a)
 * are different keys.
 */
package familytree;

import app.graph.Node;

/**
 * Key object class that represents a pair of nodes.
 */
final class PairKey {
  private final Node n1;
  private final Node n2;

  PairKey(Node n1, Node n2) {
    this.n1 = n1;
    this.n2 = n2;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PairKey pairKey = (PairKey) o;

    return n2 == pairKey.n2 && n1 == pairKey.n1;

  }

  public int hashCode() {
    return 31 * n1.hashCode() + n2.hashCode();
  }
}
