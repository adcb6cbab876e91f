/*
 * Answers the lane and horizontal extent of nodes from a layout result. The lane is the index of
 * the node's grid column. Start and end come from the node's own x and width, unless the
 * attributes hold a Bounds for the node; then that width is centered on the node's center x.
 */
package app.layout.force;

import app.geom.Bounds;
import app.graph.Attributes;
import app.graph.Node;

class PositionResolver implements LaneAssignment {

   private final Result result;
   private final Attributes attributes;

   PositionResolver( final Result result, final Attributes attributes ) {
      this.result = result;
      this.attributes = attributes;
   }


   public int getLane( final Node node ) {
      return result.getLayoutModel().getBox( node ).getNode().getIndex();
   }


   public double getStart( final Node node ) {
      final Bounds minX = attributes == null ? null : (Bounds) attributes.get( node );
      if (minX != null) {
         return result.getLayout().getCenterX( node ) - minX.getWidth() / 2d;
      }
      return result.getLayout().getNodeX( node );
   }


   public double getEnd( final Node node ) {
      final Bounds minX = attributes == null ? null : (Bounds) attributes.get( node );
      if (minX != null) {
         return result.getLayout().getCenterX( node ) + minX.getWidth() / 2d;
      }
      return result.getLayout().getNodeX( node ) + result.getLayout().getNodeWidth( node );
   }

}
