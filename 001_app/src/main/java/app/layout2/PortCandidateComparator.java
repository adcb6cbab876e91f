package app.layout2;

import java.util.Comparator;

/**
 * Orders the entries of a node's candidate set by the cost of their candidates, cheapest first.
 */
class PortCandidateComparator implements Comparator {
  PortCandidateComparator(Object unused) {
  }

  public int compare(Object o1, Object o2) {
    return Double.compare(NodeSnapshot.nodeOf((NodeSnapshot) o1).getCost(), NodeSnapshot.nodeOf((NodeSnapshot) o2).getCost());
  }
}
