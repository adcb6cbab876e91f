package app.layout.force;

import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.layout2.routing.GroupingTree;

/**
 * Reads the grouping of the graph into its ExtraParams: the tree and the list of group nodes.
 */
final class GridKind implements Constraint {
   private final ExtraParams owner;

   GridKind( final ExtraParams owner ) {
      this.owner = owner;
   }

   public void apply( final LayoutContext context, final GraphModel model ) {
      final LayoutGraph graph = model.getLayoutGraph();
      ExtraParams.setNodeMap( owner, null );
      ExtraParams.setEdgeMap( owner, null );
      if ( !GroupingTree.isApplicable( graph ) ) {
         return;
      }
      final GroupingTree tree = new GroupingTree( graph );
      final Bundle groups = new Bundle();
      for ( NodeIterator it = graph.nodes(); it.hasCurrent(); it.next() ) {
         final Node node = it.node();
         if ( tree.isGroupNode( node ) ) {
            groups.add( node );
         }
      }
      ExtraParams.setNodeMap( owner, tree );
      ExtraParams.setEdgeMap( owner, groups );
   }
}
