package alias.unify;

import app.graph.ArcIterator;
import app.graph.NodeList;
import app.graph.model.HierarchyNode;
import app.graph.model.Visitor;
import app.partition.Routes;

/**
 * Visits result sets and adds the routes of the sweeper's network to both the set and the sweep
 * result.
 */
class ResultCollector implements Visitor {
   NodeSet currentNode;
   NodeList pendingEdges;
   private final Sweeper sweeper;

   private ResultCollector(Sweeper sweeper) {
      this.sweeper = sweeper;
   }

   /**
    * Empty sets are skipped. The group's own graph is shown in the network while routes are found
    * and hidden again afterwards. Mode 0 uses forward routes, mode 1 backward routes, and any other
    * value throws.
    */
   public void visit(HierarchyNode node) {
      boolean toggle = PointsToState.toggle;
      this.currentNode = (NodeSet)node;
      if (this.currentNode.isEmpty()) {
         return;
      }

      this.currentNode.removeRepresentativesFrom(Sweeper.graphOf(this.sweeper));
      if (Sweeper.modeOf(this.sweeper) == 0) {
         this.pendingEdges = Routes.forwardRoutes(Sweeper.graphOf(this.sweeper));
      } else if (Sweeper.modeOf(this.sweeper) == 1) {
         this.pendingEdges = Routes.backwardRoutes(Sweeper.graphOf(this.sweeper));
      } else {
         throw new RuntimeException("Bad connection mode!");
      }

      ArcIterator cursor = this.pendingEdges.listCursor();

      while(cursor.hasCurrent()) {
         Sweeper.resultOf(this.sweeper).add(cursor.getNode());
         this.currentNode.addNode(cursor.getNode());
         cursor.next();
         if (toggle) {
            return;
         }
      }

      this.currentNode.addRepresentativesTo(Sweeper.graphOf(this.sweeper));
   }

   ResultCollector(Sweeper sweeper, AccessTag tag) {
      this(sweeper);
   }
}
