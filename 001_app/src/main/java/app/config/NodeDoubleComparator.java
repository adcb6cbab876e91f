/*
 * Orders edges by the double that the provider holds for each edge's source node, and leaves the
 * numeric comparison to ArraySorter.
 */
package app.config;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Node;

import java.util.Comparator;

class NodeDoubleComparator
  implements Comparator
{
  Attributes values;

  public NodeDoubleComparator(Attributes provider)
  {
    this.values = provider;
  }

  public int compare(Object o1, Object o2) {
    Node n1 = ((Arc)o1).source();
    Node n2 = ((Arc)o2).source();
    return ArraySorter.compare(this.values.getDouble(n1), this.values.getDouble(n2));
  }
}
