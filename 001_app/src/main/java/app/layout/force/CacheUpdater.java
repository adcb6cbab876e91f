/*
 * A constraint that moves the radius of each unsettled group node toward the size of the box
 * around its children. It walks the owner's edge map and asks the node map whether each entry is a
 * group. For each such group it measures the children's current placements in the model, each
 * widened by its radius, and blends the result into the group's layout node.
 */
package app.layout.force;

import app.graph.Bundle;
import app.graph.Node;
import app.graph.Slot;
import app.layout2.routing.GroupingTree;

final class CacheUpdater implements Constraint {

   private final ExtraParams owner;

   CacheUpdater( final ExtraParams owner ) {
      this.owner = owner;
   }
   public void apply( final LayoutContext context, final GraphModel model ) {
      final int TRACE = ForceLayoutSettings.trace;


      final GroupingTree nodeMap = ExtraParams.getNodeMap( owner );
      // Without a node map no entry can be recognized as a group, so nothing changes.
      if ( nodeMap == null ) return;

      Slot bundle = ExtraParams.getEdgeMap( owner ).getFirstSlot();
      while ( bundle != null ) {
         final Node groupNode = (Node) bundle.getValue();

         if ( nodeMap.isGroupNode( groupNode ) ) {
            final LayoutNodeView placement = model.getPlacement( groupNode );
            if ( !placement.isSettled() ) {
               final Bundle lst = nodeMap.getChildren( groupNode );
               double minX, maxX, minY, maxY, minZ, maxZ;
               minX = minY = minZ = Double.MAX_VALUE;
               // The box starts inverted so the first member sets every bound. A group with no
               // members keeps it inverted, so every extent is negative and r falls back to 50.
               maxX = maxY = maxZ = -Double.MAX_VALUE;

               Slot next = lst.getFirstSlot();
               while ( next != null ) {
                  final Node member = (Node) next.getValue();
                  final LayoutNodeView ls = model.getPlacement( member );

                  final double ns = ls.getX();
                  final double nt = ls.getY();
                  final double nu = ls.getZ();

                  final double nr = ls.getRadius();

                  minX = Math.min( minX, ns - nr );
                  maxX = Math.max( maxX, ns + nr );

                  minY = Math.min( minY, nt - nr );
                  maxY = Math.max( maxY, nt + nr );

                  minZ = Math.min( minZ, nu - nr );
                  maxZ = Math.max( maxZ, nu + nr );

                  // Members are walked forward, from the first slot through getPrev.
                  next = next.getPrev();
                  // With a nonzero trace setting the whole method returns after the first member,
                  // before any radius is written.
                  if ( TRACE != 0 ) return;
               }
               final LayoutNode layoutNode = model.getLayoutNode( groupNode );

               // blend the current radius with half the largest extent of the group, at least 50
               double r = Math.max( 50d, Math.max( Math.max( ( maxX - minX ) / 2d, ( maxY - minY ) / 2d ), ( maxZ - minZ ) / 2d ) );
               // For children spanning 200 by 100 by 0 the halves are 100, 50 and 0, so r is 100,
               // and a current radius of 30 becomes 30 × 0.4 + 100 × 0.6 = 72.
               layoutNode.setRadius( layoutNode.getRadius() * 0.4d + r * 0.6d );
            }
         }
         bundle = bundle.getPrev();
         if ( TRACE != 0 ) break;
      }
   }
}
