/*
 * Node predicate whose accept returns false for every candidate.
 */
package app.overlay;

import app.config.NodePredicate;

class RejectFilter implements NodePredicate {
   private final FilterOwner owner;

   RejectFilter(FilterOwner owner) {
      this.owner = owner;
   }

   public boolean accept(Object candidate) {
      return false;
   }
}
