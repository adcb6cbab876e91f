/*
 * Compares nodes by the counts in nodePorts at their indices. Because n2's count is passed before
 * n1's, the order is the reverse of what ArraySorter.compare gives for n1 and n2.
 */
package layout.ports.placement;

import app.config.ArraySorter;
import app.graph.Node;
import java.util.Comparator;

class PortCountComparator implements Comparator {
  private final int[] nodePorts;
  private final PortCounts owner;

  PortCountComparator(PortCounts owner, int[] nodePorts) {
    this.owner = owner;
    this.nodePorts = nodePorts;
  }

  public int compare(Object o1, Object o2) {
    Node n1 = (Node) o1;
    Node n2 = (Node) o2;
    return ArraySorter.compare(nodePorts[n2.getIndex()], nodePorts[n1.getIndex()]);
  }
}
