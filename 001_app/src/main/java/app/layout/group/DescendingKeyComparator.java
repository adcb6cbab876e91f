/*
 * Compares NodeBag objects by size, with the result of ArraySorter.compare negated to reverse the
 * order.
 */
package app.layout.group;

import java.util.Comparator;

import app.config.ArraySorter;

class DescendingKeyComparator implements Comparator {
  public int compare(Object o1, Object o2) {
    NodeBag a = (NodeBag) o1;
    NodeBag b = (NodeBag) o2;
    return -ArraySorter.compare(a.size(), b.size());
  }
}
