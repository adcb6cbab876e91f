package app.layout.force;

import java.util.List;

import app.graph.IntMap;

/**
 * Forces that act on single nodes: the map gives each node the list of forces (Layer) it is
 * subject to. The registry applies it as one more force.
 */
class LayoutResult implements Force {
   private final IntMap forcesByNode;

   LayoutResult( final IntMap forcesByNode ) {
      this.forcesByNode = forcesByNode;
   }

   public ReadablePosition applyForce( final LayoutNodeView node, final LayoutContext context, final Displacement result ) {
      final List forces = (List) forcesByNode.get( node.getKey() );
      if ( forces == null ) {
         return result;
      }
      final Displacement single = new DefaultMutableVector();
      for ( int i = 0; i < forces.size(); i++ ) {
         single.reset();
         result.add( ( (Force) forces.get( i ) ).applyForce( node, context, single ) );
      }
      return result;
   }
}
