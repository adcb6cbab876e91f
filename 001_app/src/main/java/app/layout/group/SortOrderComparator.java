/*
 * Compares NodeBag objects by size with ArraySorter's result negated, treating any bag whose value
 * is TreeLayoutStage.NO_VALUE as size 0.
 */
package app.layout.group;

import java.util.Comparator;

import app.config.ArraySorter;

class SortOrderComparator implements Comparator {
  private final GroupOrderContext context;

  SortOrderComparator(GroupOrderContext context) {
    this.context = context;
  }

  public int compare(Object o1, Object o2) {
    Object k1 = o1;
    Object k2 = o2;
    NodeBag a = (NodeBag) k1;
    NodeBag b = (NodeBag) k2;

    int s0;
    int s1;

    // A NO_VALUE bag of 7 nodes therefore compares as size 0 against a valued bag of 2.
    s0 = a.getValue() == TreeLayoutStage.NO_VALUE ? 0 : a.size();
    s1 = b.getValue() == TreeLayoutStage.NO_VALUE ? 0 : b.size();

    return -ArraySorter.compare(s0, s1);
  }

}
