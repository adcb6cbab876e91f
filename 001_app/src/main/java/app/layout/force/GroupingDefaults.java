package app.layout.force;

import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.layout2.routing.GroupingTree;

/**
 * Fixed grouping: group nodes keep their place and size (mass 1), their content moves inside.
 */
class GroupingDefaults implements Constraint {

   public void apply( final LayoutContext context, final GraphModel model ) {
      final LayoutGraph graph = model.getLayoutGraph();
      if ( !GroupingTree.isApplicable( graph ) ) {
         return;
      }
      final GroupingTree tree = new GroupingTree( graph );
      for ( NodeIterator it = graph.nodes(); it.hasCurrent(); it.next() ) {
         final Node node = it.node();
         if ( tree.isGroupNode( node ) ) {
            model.getLayoutNode( node ).setMass( 1.0 );
         }
      }
      tree.release();
   }
}
