/*
 * Maps outside elements to the nodes and arcs of the registry's current graph model builder. From
 * those it reaches placements, edge routes and the model's layout nodes and edge links. Every
 * lookup goes through the registry's graph, so for non-null elements the node, arc, placement and
 * route lookups give null while the registry holds no graph.
 */
package app.layout.force;

import app.graph.Arc;
import app.graph.Node;
import app.layout2.GraphModelBuilder;

public class GraphAdapter extends ElementResolver {

   public GraphAdapter( final LayoutRegistry registry ) {
      this.registry = registry;
   }


   public GraphModelBuilder getBuilder() {
      final LayoutGraphContext graph = registry.getGraph();
      return ( graph == null ) ? null : (GraphModelBuilder) graph.getLayoutGraph();
   }

   public Node getNode( final Object element ) {
      if ( element == null ) throw new NullPointerException( "Node must not be null" );
      final GraphModelBuilder builder = getBuilder();
      return builder == null ? null : builder.getNodeFor( element );
   }


   public Arc getEdge( final Object element ) {
      if ( element == null ) throw new NullPointerException( "Edge must not be null" );
      final GraphModelBuilder builder = getBuilder();
      return builder == null ? null : builder.getEdgeFor( element );
   }


   public LayoutNodeView getPlacement( final Node element ) {
      final Node node = getNode( element );
      // Null covers an element the builder does not know and a node no longer in a graph. A
      // NullPointerException from the lookup also maps to null.
      if ( node == null || node.getGraph() == null ) {
         return null;
      }
      final LayoutGraphContext graph = registry.getGraph();
      try {
         return graph.getPlacement( node ) ;
      } catch ( NullPointerException ex ) {
         return null;
      }
   }


   public NodeSpan getEdgeRoute( final Arc arc ) {
      final Arc arc2 = getEdge( arc );
      if ( arc2 == null || arc2.getGraph() == null ) {
         return null;
      }
      final LayoutGraphContext graph = registry.getGraph();
      try {
         return graph.getEdgeRoute( arc2 ) ;
      } catch ( NullPointerException ex ) {
         return null;
      }
   }



   public EdgeLink toEdge( final GraphModel model, final Object arc ) {
      // An arc already in the builder's graph is used as is when trace is 0. Anything else,
      // including null, goes through getEdge, which throws on null.
      final Arc edge = arc instanceof Arc && ( (Arc) arc ).getGraph() == getBuilder() && ForceLayoutSettings.trace == 0 ?
            (Arc) arc : getEdge( arc );
      return model.getEdgeLink( edge );
   }


   public LayoutNode toNode( final GraphModel model, final Object node ) {
      final Node node2 = node instanceof Node && ( (Node) node ).getGraph() == getBuilder() && ForceLayoutSettings.trace == 0 ?
            (Node) node : getNode( node );

      return node2 == null ? null : model.getLayoutNode( node2 );
   }
}
