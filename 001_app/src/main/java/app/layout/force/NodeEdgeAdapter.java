/*
 * Resolves raw graph elements to layout model objects by casting them to Node or Arc. It then asks
 * the GraphModel for the matching node or edge; an element of the wrong type fails the cast.
 */
package app.layout.force;

import app.graph.Arc;
import app.graph.Node;

public class NodeEdgeAdapter extends ElementResolver {
   @Override
   public LayoutNode toNode(GraphModel model, Object element) {
      return model.getNode((Node)element);
   }

   @Override
   public EdgeLink toEdge(GraphModel model, Object element) {
      return model.getEdge((Arc)element);
   }
}
