/*
 * Prepares the points-to state for layout. It gathers the arcs a SubtreeCollector reaches, removes
 * them from the graph, creates a state copy for each node the collector visited, and then lets the
 * collector walk. The removed arcs stay available through getResult, and each initialize call
 * clears the earlier result first.
 */
package alias.unify;

import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.NodeList;

public class FlowCollector implements LayoutStrategy {
   private NodeList collected = new NodeList();
   private Graph graph;

   public NodeList getResult() {
      return this.collected;
   }

   public void initialize(PointsToState state) {
      boolean toggle = PointsToState.toggle;
      this.graph = state.getGraph();
      this.collected.clear();
      SubtreeCollector collector = new SubtreeCollector(state.getGraph(), state.getPartition());
      collector.collectReachable();
      this.collected.addAll(collector.getCollected());
      ArcIterator cursor = this.collected.listCursor();

      while(cursor.hasCurrent()) {
         this.graph.removeArc(cursor.getNode());
         cursor.next();
         if (toggle) {
            break;
         }
      }

      cursor = collector.getVisited().listCursor();

      while(cursor.hasCurrent()) {
         state.createCopy(cursor.getNode());
         cursor.next();
         if (toggle) {
            return;
         }
      }

      collector.walk();
   }
}
