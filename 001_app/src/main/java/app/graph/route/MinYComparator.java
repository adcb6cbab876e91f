/*
 * Orders WeightedEntry objects by the X coordinate of their bounds, using ArraySorter.compare;
 * other objects cause a ClassCastException.
 */
package app.graph.route;

import app.config.ArraySorter;
import java.util.Comparator;

class MinYComparator implements Comparator
{
  private final DefaultStrategy owner;

  MinYComparator(DefaultStrategy owner)
  {
    this.owner = owner;
  }

  public int compare(Object o1, Object o2)
  {
    return ArraySorter.compare(((WeightedEntry)o1).getBounds().getX(),
        ((WeightedEntry)o2).getBounds().getX());
  }
}
