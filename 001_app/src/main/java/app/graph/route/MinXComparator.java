/*
 * Orders WeightedEntry objects by the Y coordinate of their bounds, using ArraySorter.compare;
 * other objects cause a ClassCastException.
 */
package app.graph.route;

import app.config.ArraySorter;
import java.util.Comparator;

class MinXComparator implements Comparator
{
  private final DefaultStrategy owner;

  MinXComparator(DefaultStrategy owner)
  {
    this.owner = owner;
  }

  public int compare(Object o1, Object o2)
  {
    return ArraySorter.compare(((WeightedEntry)o1).getBounds().getY(),
        ((WeightedEntry)o2).getBounds().getY());
  }
}
