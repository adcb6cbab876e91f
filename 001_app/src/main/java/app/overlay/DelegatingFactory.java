package app.overlay;

import java.util.Map;
import app.config.CopyFactory;
import app.graph.Arc;
import app.graph.GraphType;
import app.graph.Node;

/**
 * Routes node and edge creation through the GraphViewManager, while graph type and copying pass
 * straight to the inner factory.
 */
class DelegatingFactory implements CopyFactory {
   private final CopyFactory innerFactory;
   private final GraphViewManager manager;

   DelegatingFactory(GraphViewManager manager, CopyFactory innerFactory) {
      super();
      this.manager = manager;
      this.innerFactory = innerFactory;
   }

   public Node createNode(GraphType graph, Node original) {
      return this.manager.createManagedNode(graph, original);
   }

   public Arc createEdge(GraphType graph, Node source, Node target, Arc original) {
      return this.manager.createManagedEdge(graph, source, target, original);
   }

   public GraphType getGraphType() {
      return this.innerFactory.getGraphType();
   }

   /**
    * Copying goes to the inner factory unchanged; this class adds nothing to it.
    */
   public void copyStructure(GraphType source, GraphType target) {
      this.innerFactory.copyStructure(source, target);
   }

   public void copyWithMappings(GraphType source, GraphType target, Map nodeMap, Map edgeMap) {
      this.innerFactory.copyWithMappings(source, target, nodeMap, edgeMap);
   }
}
