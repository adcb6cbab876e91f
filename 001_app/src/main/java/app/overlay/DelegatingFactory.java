/*
 * Wraps another CopyFactory so that a graph copy builds its nodes and edges through
 * GraphViewManager.createManagedNode and createManagedEdge. Creating the target graph and the
 * before and after copy hooks still go to the wrapped factory unchanged.
 */
package app.overlay;

import java.util.Map;
import app.config.CopyFactory;
import app.graph.Arc;
import app.graph.Graph;
import app.graph.Node;

class DelegatingFactory implements CopyFactory {
   private final CopyFactory innerFactory;
   private final GraphViewManager manager;

   DelegatingFactory(GraphViewManager manager, CopyFactory innerFactory) {
      super();
      this.manager = manager;
      this.innerFactory = innerFactory;
   }

   /**
    * Passes the target graph and the original node to the manager, so the inner factory never
    * creates nodes or edges during a copy.
    */
   public Node createNode(Graph graph, Node original) {
      return this.manager.createManagedNode(graph, original);
   }

   public Arc createEdge(Graph graph, Node source, Node target, Arc original) {
      return this.manager.createManagedEdge(graph, source, target, original);
   }

   public Graph createGraph() {
      return this.innerFactory.createGraph();
   }

   public void beforeCopy(Graph source, Graph target) {
      this.innerFactory.beforeCopy(source, target);
   }

   public void afterCopy(Graph source, Graph target, Map nodeMap, Map edgeMap) {
      this.innerFactory.afterCopy(source, target, nodeMap, edgeMap);
   }
}
