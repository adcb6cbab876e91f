/*
 * Orders nodes left to right by center x, read from the graph at each compare, so results follow
 * the current coordinates.
 */
package familytree;

import java.util.Comparator;

import app.graph.Node;
import app.config.ArraySorter;
import app.layout2.LayoutGraph;

/**
 * Comparator class that compares two nodes by their center x-coordinate.
 */
class PositionComparator implements Comparator {
  private LayoutGraph graph;
  private final TreeCoreLayouter owner;

  PositionComparator(TreeCoreLayouter owner, LayoutGraph graph) {
    this.owner = owner;
    this.graph = graph;
  }

  public int compare(Object o1, Object o2) {
    // Both arguments are cast to Node; any other object throws ClassCastException.
    return ArraySorter.compareDoubles(graph.getCenterX((Node) o1), graph.getCenterX((Node) o2));
  }
}
