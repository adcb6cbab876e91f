/*
 * Compares type keys by the size of the node Bundle each maps to in type2Nodes, negating
 * ArraySorter's result; every compared key needs an entry in the map.
 */
package app.layout.group;

import java.util.Comparator;
import java.util.Map;

import app.config.ArraySorter;
import app.graph.Bundle;

class TypeSizeComparator implements Comparator {
  private final Map type2Nodes;

  TypeSizeComparator(Map type2Nodes) {
    this.type2Nodes = type2Nodes;
  }

  public int compare(Object o1, Object o2) {
    Bundle a = (Bundle) type2Nodes.get(o1);
    Bundle b = (Bundle) type2Nodes.get(o2);
    return -ArraySorter.compare(a.size(), b.size());
  }
}
