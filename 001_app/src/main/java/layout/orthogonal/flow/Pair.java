package layout.orthogonal.flow;

/**
 * Holds two edge nodes.
 */
class Pair {

  private final EdgeNode first;
  private final EdgeNode second;

  /**
   * Neither node is checked for null, and both are fixed once set.
   */
  Pair(EdgeNode first, EdgeNode second) {
    this.first = first;
    this.second = second;
  }

  static EdgeNode getFirst(Pair pair) {
    return pair.first;
  }

  static EdgeNode getSecond(Pair pair) {
    return pair.second;
  }
}
