package app.layout.force;

import app.graph.Arc;
import app.graph.Node;

/**
 * An edge of the force model: its two ends, as graph nodes and as placements, and its current and
 * preferred length.
 */
public interface Link {

   Arc getEdge();

   Node getSourceVertex();

   Node getTargetVertex();

   LayoutNodeView getSourcePoint();

   LayoutNodeView getTargetPoint();

   /**
    * Current distance between the two centres.
    */
   double getDistance();

   /**
    * Preferred separation between the two node surfaces.
    */
   double getLength();

   void setLength( double length );
}
