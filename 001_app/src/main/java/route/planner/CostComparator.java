/*
 * Orders nodes by the routed state of their tasks: routed nodes come first, and unrouted nodes
 * follow in descending demand.
 */
package route.planner;

import app.graph.IntMap;
import app.graph.Node;
import java.util.Comparator;

final class CostComparator implements Comparator
   {
   private final Task[] routes;
   private final IntMap keys;
   private final IntMap demand;

   CostComparator(Task[] routes, IntMap keys, IntMap demand)
      {
      this.routes = routes;
      this.keys = keys;
      this.demand = demand;
      }

   public int compare(Object a, Object b)
      {
      Node na = (Node) a;
      Node nb = (Node) b;

      // keys maps each node to its index in routes, and two routed nodes compare equal whatever
      // their demand.
      boolean ra = routes[keys.getInt(na)].isRouted();
      boolean rb = routes[keys.getInt(nb)].isRouted();
      if (ra && rb) return 0;
      if (ra) return -1;
      if (rb) return 1;

      if (demand.getDouble(na) < demand.getDouble(nb)) return 1;
      if (demand.getDouble(nb) < demand.getDouble(na)) return -1;

      return 0;
      }

   /**
    * Equality and hash depend only on the identity of the routes array.
    */
   public boolean equals(Object that)
      {
      return (this == that) || (that instanceof CostComparator) &&
            routes == ((CostComparator) that).routes;
      }

   public int hashCode()
      {
      return (routes == null) ? 0 : routes.hashCode();
      }
   }
