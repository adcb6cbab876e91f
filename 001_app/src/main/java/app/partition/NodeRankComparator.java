/*
 * Sorts nodes by descending double value in the rank map by negating ArraySorter.compare; the
 * algorithm argument is not kept.
 */
package app.partition;

import app.config.ArraySorter;
import app.graph.IntMap;
import java.util.Comparator;

/**
 * Orders nodes by descending rank.
 */
class NodeRankComparator implements Comparator {

  private final IntMap rank;

  NodeRankComparator(PriorityBasedAlgorithm priorityBasedAlgorithm, IntMap rank) {
    this.rank = rank;
  }

  public int compare(Object o1, Object o2) {
    return -ArraySorter.compare(rank.getDouble(o1), rank.getDouble(o2));
  }
}
