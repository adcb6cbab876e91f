/*
 * Sorts Integer indices that address nodeBoxes and keys in parallel, so both arrays must hold an
 * entry for every index that is compared.
 */
package app.layout2;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.Attributes;

/**
 * Compares indices into the given arrays, optionally by a coordinate of the target point,
 * and then by an integer key of the associated data.
 */
class NodeOrderComparator implements Comparator {
  private final RouteState[] nodeBoxes;
  private final boolean horizontal;
  private final Attributes secondaryKeys;
  private final boolean useX;
  private final BoundsHolder[] keys;

  NodeOrderComparator(RouteState[] nodeBoxes, boolean horizontal, Attributes secondaryKeys, boolean useX, BoundsHolder[] keys) {
    this.nodeBoxes = nodeBoxes;
    this.horizontal = horizontal;
    this.secondaryKeys = secondaryKeys;
    this.useX = useX;
    this.keys = keys;
  }

  public int compare(Object o1, Object o2) {
    final int i1 = ((Integer) o1).intValue();
    final int i2 = ((Integer) o2).intValue();
    int result = 0;
    // When horizontal is false, this step is skipped and result stays 0, so only the secondary
    // keys decide the order.
    if (horizontal) {
      result = ArraySorter.compare(useX ? nodeBoxes[i1].targetPoint.x : nodeBoxes[i1].targetPoint.y,
              useX ? nodeBoxes[i2].targetPoint.x : nodeBoxes[i2].targetPoint.y);
    }
    // A coordinate tie falls through to the secondary keys, and without secondaryKeys a tie
    // returns 0. For example, two x values of 4.0 with keys 7 and 2 put the index with key 2
    // first.
    if (result != 0 || secondaryKeys == null) {
      return result;
    }
    Object obj = keys[i1].getData();
    final int d1 = secondaryKeys.getInt(obj);
    obj = keys[i2].getData();
    final int d2 = secondaryKeys.getInt(obj);

    return ArraySorter.compare(d1, d2);
  }

}
