/*
 * Orders objects by comparing their toString texts as strings. A null argument throws.
 */
package app.graph.group;

import java.util.Comparator;

class LabelComparator implements Comparator {

  public int compare(final Object a, final Object b) {
    final String a1 = a.toString();
    final String b1 = b.toString();
    return a1.compareTo(b1);
  }
}
