/*
 * Turns graph events into layout work. Each relevant event type submits a task object to the
 * layout metrics, and each task is built with this listener and the event source. The protected
 * callbacks update the model builder and the neighbour weights held by the layout metrics.
 * getGraph exposes the builder to package classes, and both collaborators are required at
 * construction.
 */
package app.layout.force;

import app.graph.Arc;
import app.graph.GraphEvent;
import app.graph.GraphListener;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.GraphModelBuilder;

public class LayoutEventListener implements GraphListener {
   private LayoutMetrics layouter;
   private GraphModelBuilder graph;

   public LayoutEventListener(LayoutMetrics layouter, GraphModelBuilder graph) {
      if (layouter == null) {
         throw new NullPointerException("layouter must not be null");
      } else if (graph == null) {
         throw new NullPointerException("graph must not be null");
      } else {
         this.layouter = layouter;
         this.graph = graph;
      }
   }

   public void onGraphEvent(GraphEvent event) {
      // The checks are separate ifs but test disjoint codes, so one event submits at most one
      // task; other codes are ignored.
      if (event.getType() == 0 || event.getType() == 6) {
         this.onNodeUpdated((Node)event.getSource());
      }

      if (event.getType() == 1 || event.getType() == 7) {
         this.onEdgeRemoved((Arc)event.getSource());
      }

      if (event.getType() == 3) {
         Node node = (Node)event.getSource();
         this.onNodeRemoved(node);
      }

      // Type 5 carries an arc, and that arc is passed to onNodeAdded.
      if (event.getType() == 5) {
         this.onNodeAdded((Arc)event.getSource());
      }

   }

   protected void onNodeAdded(Arc edge) {
      this.layouter.submit(new EdgeUpdateTask(this, edge));
   }

   /**
    * The old arc leaves the builder first; then the neighbours of both endpoints of the changed
    * arc are reweighted.
    */
   protected void onEdgeChanged(Arc removed, Arc changed) {
      this.graph.removeEdge(removed);
      this.refreshNodeWeights(changed.getSource());
      this.refreshNodeWeights(changed.getTarget());
   }

   protected void onNodeRemoved(Node node) {
      this.layouter.submit(new NodeRemoveTask(this, node));
   }

   protected void onNodeMoved(Node moved, Node neighbor) {
      this.graph.sync();
      this.refreshNodeWeights(neighbor);
   }

   protected void onEdgeRemoved(Arc edge) {
      this.layouter.submit(new EdgeRemover(this, edge));
   }

   protected void onNodeUpdated(Node node) {
      this.layouter.submit(new NodeUpdateTask(this, node));
   }

   /**
    * Each neighbour's weight becomes its layout energy plus 0.5, capped at 1, and a neighbour
    * without a layout view counts as energy 0; energy 0.3 gives 0.8, energy 0.7 gives 1.0 and no
    * view gives 0.5.
    */
   protected void refreshNodeWeights(Node node) {
      int trace = ForceLayoutSettings.trace;
      NodeIterator neighbors = node.newNodeEdgeCursor();

      while (neighbors.hasNext()) {
         Node neighbor = neighbors.getFirst();
         double energy = 0.0D;
         LayoutNodeView part = this.layouter.nodeFor((Object)neighbor);
         if (part != null) {
            energy = part.getEnergy();
         }

         this.layouter.getWeights().put(neighbor, Math.min(1.0D, energy + 0.5D));
         neighbors.next();
         if (trace != 0) {
            break;
         }
      }

   }

   static GraphModelBuilder getGraph(LayoutEventListener listener) {
      return listener.graph;
   }
}
