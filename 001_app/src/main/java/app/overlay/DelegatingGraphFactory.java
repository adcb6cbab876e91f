/*
 * Wraps a copy factory so that each node and edge made during a graph copy is reported to the
 * owner as an original-and-copy pair. Graph creation and the before and after hooks pass straight
 * through to the delegate. When the owner has no factory, a GraphCopier is used instead.
 */
package app.overlay;

import java.util.Map;

import app.config.CopyFactory;
import app.graph.Arc;
import app.graph.Graph;
import app.graph.Node;

final class DelegatingGraphFactory implements CopyFactory {
   private final FactoryOwner owner;
   private final CopyFactory delegate;

   DelegatingGraphFactory(FactoryOwner owner) {
      this.owner = owner;
      CopyFactory factory = owner.factory;
      // The owner's factory is read only once, here; a later change to owner.factory does not
      // reach this wrapper.
      this.delegate = factory != null ? factory : createDefault();
   }

   public Node createNode(Graph graph, Node original) {
      Node created = this.delegate.createNode(graph, original);
      this.owner.nodeCreated(original, created);
      return created;
   }

   public Arc createEdge(Graph graph, Node source, Node target, Arc original) {
      Arc created = this.delegate.createEdge(graph, source, target, original);
      this.owner.edgeCreated(original, created);
      return created;
   }

   public Graph createGraph() {
      return this.delegate.createGraph();
   }

   public void beforeCopy(Graph source, Graph target) {
      this.delegate.beforeCopy(source, target);
   }

   public void afterCopy(Graph source, Graph target, Map nodeMap, Map edgeMap) {
      this.delegate.afterCopy(source, target, nodeMap, edgeMap);
   }

   private static CopyFactory createDefault() {
      return new GraphCopier();
   }
}
