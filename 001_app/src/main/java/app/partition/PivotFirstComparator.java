package app.partition;

import app.config.ArraySorter;
import app.graph.IntMap;
import app.graph.Node;
import java.util.Comparator;

/**
 * Orders the pivot node first, followed by the other nodes by descending rank.
 */
class PivotFirstComparator implements Comparator {

  private Node pivot;

  private IntMap rank;

  public PivotFirstComparator(Node pivot, IntMap rank) {
    this.pivot = pivot;
    this.rank = rank;
  }

  public int compare(Object o1, Object o2) {

    Node n1 = (Node) o1;
    Node n2 = (Node) o2;

    // The pivot wins both checks, so it always sorts first; comparing the pivot with itself
    // returns -1, not 0.
    if (n1.equals(pivot)) {
      return -1;
    }
    if (n2.equals(pivot)) {
      return 1;
    }

    // Negated so higher ranks come first.
    return -ArraySorter.compare(rank.getInt(n1), rank.getInt(n2));

  }
}
