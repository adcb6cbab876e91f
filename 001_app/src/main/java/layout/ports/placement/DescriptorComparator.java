/*
 * Orders keys by the Comparable values the descriptor map holds for them. If obj0 has no entry, c0
 * is null and compareTo throws a NullPointerException.
 */
package layout.ports.placement;

import java.util.Comparator;
import java.util.Map;

class DescriptorComparator implements Comparator {
  private final Map descriptorMap;
  private final DescriptorSorter owner;

  DescriptorComparator(DescriptorSorter owner, Map descriptorMap) {
    this.owner = owner;
    this.descriptorMap = descriptorMap;
  }

  public int compare(Object obj0, Object obj1) {
    Comparable c0 = (Comparable) descriptorMap.get(obj0);
    Comparable c1 = (Comparable) descriptorMap.get(obj1);
    return c0.compareTo(c1);
  }
}
