package app.overlay;

import app.config.NodePredicate;

/** Accepts the nodes and edges a traversal filter matches. */
final class ChildFilter implements NodePredicate {
   private final TraversalFilter filter;
   private final EditableValue graph;

   ChildFilter(TraversalFilter filter, EditableValue graph) {
      this.filter = filter;
      this.graph = graph;
   }

   public boolean test(Object item) {
      return filter.matches(item, graph);
   }
}
