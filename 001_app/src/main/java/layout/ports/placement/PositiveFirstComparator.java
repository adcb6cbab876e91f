/*
 * Orders arcs by the key at their index. Arcs with positive keys come first in ArraySorter order,
 * and arcs with keys of 0 or below sort after them and tie with each other.
 */
package layout.ports.placement;

import app.config.ArraySorter;
import app.graph.Arc;
import java.util.Comparator;

final class PositiveFirstComparator implements Comparator {
  final int[] sortKeys;

  PositiveFirstComparator(int[] sortKeys) {
    this.sortKeys = sortKeys;
  }

  public int compare(Object o1, Object o2) {
    int wo1 = sortKeys[((Arc) o1).getIndex()];
    int wo2 = sortKeys[((Arc) o2).getIndex()];
    return wo1 <= 0 ? wo2 <= 0 ? 0 : +1 : wo2 <= 0 ? -1 : ArraySorter.compare(wo1, wo2);
  }
}
