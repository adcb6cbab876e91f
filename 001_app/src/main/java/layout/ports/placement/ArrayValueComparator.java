/*
 * Orders arcs by the rank their source node holds in the owning LayerRanker, with both ranks cast
 * to int and compared through ArraySorter.compare.
 */
package layout.ports.placement;

import app.config.ArraySorter;
import app.graph.Arc;
import java.util.Comparator;

class ArrayValueComparator implements Comparator {
  private final LayerRanker owner;

  ArrayValueComparator(LayerRanker owner) {
    this.owner = owner;
  }

  public int compare(Object obj1, Object obj2) {
    return ArraySorter.compare(
        (int) LayerRanker.ranksOf(owner)[((Arc) obj1).source().index()],
        (int) LayerRanker.ranksOf(owner)[((Arc) obj2).source().index()]);
  }
}
