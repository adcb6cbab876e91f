/*
 * Orders nodes by out-degree through ArraySorter.compareInts; both arguments must be Node objects
 * or the cast throws.
 */
package app.partition;

import app.config.ArraySorter;
import app.graph.Node;
import java.util.Comparator;

class KeyComparator implements Comparator {
  private KeyComparator() {
  }

  public int compare(Object first, Object second) {
    return ArraySorter.compareInts(((Node) first).getOutDegree(), ((Node) second).getOutDegree());
  }
}
