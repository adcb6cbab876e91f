/*
 * Wraps an Arc and EdgeDirection in an EdgeBase and forwards its getters to the inherited
 * delegate. Only hasNextEdge adds logic, letting the source constraint decide before the default.
 */
package layout.ports.placement;

import app.graph.Arc;
import app.layout2.PortConstraint;
import java.util.Collection;

class EdgeInfo extends EdgeBase {
   EdgeInfo(Arc edge, EdgeDirection direction) {
      super(edge, direction);
   }

   public PortConstraint getSourceEdge() {
      return this.delegate.getSourceEdge();
   }

   public Collection getEdgeList() {
      return this.delegate.getEdgeList();
   }

   public Object getEdgeCount() {
      return this.delegate.getEdgeCount();
   }

   public Object getEdgeValue() {
      return this.delegate.getEdgeValue();
   }

   public Object getEdgeWeight() {
      return this.delegate.getEdgeWeight();
   }

   /**
    * A strong constraint forces true and an inactive one forces false; with no constraint, or an
    * active non-strong one, hasDefaultEdge decides.
    */
   public boolean hasNextEdge() {
      PortConstraint constraint = this.delegate.getSourceEdge();
      if (constraint != null) {
         if (constraint.isStrong()) {
            return true;
         }

         if (!constraint.isActive()) {
            return false;
         }
      }

      return this.hasDefaultEdge();
   }
}
