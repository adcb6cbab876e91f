package layout.orthogonal.flow;

import app.graph.solver.Node2;

/**
 * Holds two segments.
 */
class Pair {

  private final Node2 first;
  private final Node2 second;

  /**
   * Neither node is checked for null, and both are fixed once set.
   */
  Pair(Node2 first, Node2 second) {
    this.first = first;
    this.second = second;
  }

  static Node2 getFirst(Pair pair) {
    return pair.first;
  }

  static Node2 getSecond(Pair pair) {
    return pair.second;
  }
}
