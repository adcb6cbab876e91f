/*
 * Orders TreeNodeEntry values with partial entries first, then by ascending weight. Two entries
 * with the same partial flag and weight compare as 0.
 */
package mirira;

import java.util.Comparator;

class PartialFirstComparator implements Comparator
{
  private PartialFirstComparator()
  {
  }

  public int compare(Object a, Object b)
  {
    TreeNodeEntry tn1 = (TreeNodeEntry) a;
    TreeNodeEntry tn2 = (TreeNodeEntry) b;

    if (tn1.isPartial() && !tn2.isPartial())
    {
      return -1;
    }
    if (!tn1.isPartial() && tn2.isPartial())
    {
      return 1;
    }

    // Among entries with the same partial flag, weights 3 and 5 compare as -1.
    int r1 = tn1.getWeight();
    int r2 = tn2.getWeight();

    if (r1 < r2)
    {
      return -1;
    }
    if (r1 > r2)
    {
      return 1;
    }
    return 0;
  }
}
