/*
 * Immutable holder for two FilterNodes, set once in the constructor and read only through the
 * static getters.
 */
package layout.orthogonal.flow;

import app.graph.solver.FilterNode;

/**
 * Holds two segments.
 */
class Pair {

  private final FilterNode first;
  private final FilterNode second;

  Pair(FilterNode first, FilterNode second) {
    this.first = first;
    this.second = second;
  }

  static FilterNode getFirst(Pair pair) {
    return pair.first;
  }

  static FilterNode getSecond(Pair pair) {
    return pair.second;
  }
}
