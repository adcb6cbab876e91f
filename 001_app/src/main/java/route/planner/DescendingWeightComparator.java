/*
 * Orders pending routes so that those with more hops come first, and routes with equal hop counts
 * compare as equal.
 */
package route.planner;

import java.util.Comparator;

/**
 * Orders pending routes by descending hop count.
 */
class DescendingWeightComparator implements Comparator {
  
  private final Router router;

  DescendingWeightComparator(final Router router) {
    this.router = router;
  }
  
  public int compare(final Object element0, final Object element1) {
    final PendingRoute l0 = (PendingRoute)element0;
    final PendingRoute l1 = (PendingRoute)element1;
    
    if (l0.hops > l1.hops) return -1;
    else if (l0.hops < l1.hops) return 1;
    
    return 0;
  }
  
}
