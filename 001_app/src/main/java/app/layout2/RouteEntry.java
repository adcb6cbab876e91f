package app.layout2;

import app.graph.Arc;

/**
 * What a piece of an edge that the edge router routes on its own stands for: the original edge, and
 * whether the piece is its source end (its points then go in front of the edge's, reversed).
 */
final class RouteEntry {
  private final Arc edge;
  private final boolean reversed;

  RouteEntry(Arc edge, boolean reversed) {
    this.edge = edge;
    this.reversed = reversed;
  }

  static boolean isReversed(RouteEntry entry) {
    return entry.reversed;
  }

  static Arc edgeOf(RouteEntry entry) {
    return entry.edge;
  }
}
