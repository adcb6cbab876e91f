package app.layout.force;

import app.layout2.routing.GroupingTree;

/**
 * Forgets the grouping GridKind read, once the run is over.
 */
final class ToolBase implements Constraint {
   private final ExtraParams owner;

   ToolBase( final ExtraParams owner ) {
      this.owner = owner;
   }

   public void apply( final LayoutContext context, final GraphModel model ) {
      final GroupingTree tree = ExtraParams.getNodeMap( owner );
      if ( tree != null ) {
         tree.release();
      }
      ExtraParams.setNodeMap( owner, null );
      ExtraParams.setEdgeMap( owner, null );
   }
}
