package alias.unify;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout3.OrthogonalEmbedding;
import app.layout3.PlanarLayouter;

/**
 * Self-loops and repeat arcs between the same nodes are removed into the result before layout.
 * The reverse twins the embedding adds are then linked, marked collapsed in the state and
 * weighted, and the arcs the planarization leaves out are appended last.
 */
public class FlowFinder extends PlanarLayouter implements LayoutStrategy {
   private NodeList resultEdges = new NodeList();
   private Graph layoutGraph;

   public NodeList getResult() {
      return this.resultEdges;
   }

   public void initialize(PointsToState state) {
      boolean toggle = PointsToState.toggle;
      this.layoutGraph = state.getGraph();
      OrthogonalEmbedding embedding = new OrthogonalEmbedding(this.layoutGraph);
      embedding.setEdgeSizes(state.getSolver().getEdgeSizes());
      this.resultEdges.clear();
      // Runs before execute, so the embedding never sees loops or parallel arcs.
      this.removeSaturated();
      this.mergeParallelEdges();
      this.orderTracker = new PathVisitor(state.getGraph(), state.getPartition());
      this.execute(embedding);
      ArcIterator cursor = this.layoutGraph.arcIterator();

      while(cursor.hasCurrent()) {
         Arc arc = cursor.getNode();
         boolean candidate = embedding.isDummyArc(arc);
         if (toggle) {
            break;
         }

         // The twin's link and mark are copied to the state, whose embedding is another one; the
         // mark is then cleared on this embedding.
         if (candidate) {
            state.unify(arc, embedding.getReverse(arc));
            state.setCollapsed(arc, true);
            embedding.setDummy(arc, false);
            state.setWeight(arc, embedding.spanOf(arc));
         }

         cursor.next();
         if (toggle) {
            break;
         }
      }

      this.resultEdges.addAll(this.getOrder());
      embedding.dispose();
   }

   private void removeSaturated() {
      boolean toggle = PointsToState.toggle;
      ArcIterator cursor = this.layoutGraph.arcIterator();

      while(cursor.hasCurrent()) {
         if (cursor.getNode().isLoop()) {
            this.resultEdges.append(cursor.getNode());
            this.layoutGraph.removeArc(cursor.getNode());
         }

         cursor.next();
         if (toggle) {
            break;
         }
      }

   }

   /**
    * Keeps the first arc from each node to a given neighbour and moves the rest into the result.
    */
   private void mergeParallelEdges() {
      boolean toggle = PointsToState.toggle;
      IntMap firstArcTo = this.layoutGraph.newIntMap();
      NodeIterator nodes = this.layoutGraph.nodeIterator();

      while(nodes.hasCurrent()) {
         Node node = nodes.getFirst();
         if (toggle) {
            return;
         }

         // keep the first arc to each neighbour, drop the others
         ArcIterator cursor = node.newLinkedCursor();

         while(cursor.hasCurrent()) {
            Arc arc = cursor.getNode();
            Node neighbor = arc.opposite(node);
            Arc known = (Arc)firstArcTo.get(neighbor);
            if (toggle) {
               break;
            }

            // An arc already recorded for this neighbour is left as is.
            if (known != arc) {
               if (known == null) {
                  firstArcTo.set(neighbor, arc);
               } else {
                  this.resultEdges.append(arc);
                  this.layoutGraph.removeArc(arc);
               }
            }

            cursor.next();
         }

         // Every recorded neighbour still has its kept arc, so this clears all entries and the map
         // starts empty for the next node.
         cursor = node.newLinkedCursor();

         while(cursor.hasCurrent()) {
            Arc arc = cursor.getNode();
            firstArcTo.set(arc.opposite(node), null);
            cursor.next();
            if (toggle) {
               break;
            }
         }

         nodes.next();
         if (toggle) {
            break;
         }
      }

      this.layoutGraph.disposeIntMap(firstArcTo);
   }
}
