package familytree;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.Attributes;

/**
 * Comparator class that compares two objects by their int values in a primary attribute map.
 * If these are equal, it compares their int values in the secondary attribute map.
 */
class NodeOrderComparator implements Comparator {
  private Attributes primary;
  private Attributes secondary;
  private final TreeCoreLayouter owner;

  NodeOrderComparator(TreeCoreLayouter owner, Attributes primary, Attributes secondary) {
    this.owner = owner;
    this.primary = primary;
    this.secondary = secondary;
  }

  /**
   * Both objects need int values in both maps. The secondary map is read only on a primary tie,
   * and a tie on both returns 0.
   */
  public int compare(Object o1, Object o2) {
    int i = ArraySorter.compareInts(primary.getInt(o1), primary.getInt(o2));
    if (i != 0)
      return i;
    return ArraySorter.compareInts(secondary.getInt(o1), secondary.getInt(o2));
  }
}
