/*
 * A force that pushes a node away from edge segments, treating each segment between two other
 * nodes as a line of uniform strength. For the given node it visits every other node with outgoing
 * arcs. It takes each arc's segment from that node to its target and adds the closed-form push of
 * the whole segment to the target vector. Segment strength grows with the range, the node's radius
 * and the edge route's minimum.
 */
package app.layout.force;

import app.geom.SweepInput;
import app.graph.Arc;
import app.graph.Node;
import app.graph.NodeIterator;

public class SpringForceApplier implements Force {

   private double range = 50d;

   private boolean bounded = false;

   public boolean isBounded() {
      return bounded;
   }

   public void setBounded( final boolean bounded ) {
      this.bounded = bounded;
   }

   public double getRange() {
      return range;
   }

   public void setRange( final double range ) {
      this.range = range;
   }

   /**
    * Accumulates the force that every edge segment not ending at the given node exerts on it
    * and adds the sum to the target vector.
    *
    * @param node      source node
    * @param context   context
    * @param targetVector vector that receives the result
    * @return the target vector
    */
   public ReadablePosition applyForce( final LayoutNodeView node, final LayoutContext context, final Displacement targetVector ) {
      final int TRACE = ForceLayoutSettings.trace;

      final Node sourceNode = node.getNode();

      final LayoutGraphContext graphContext = context.getGraphContext();

      final ReadablePosition sourcePos = node.getPosition();
      final double x = sourcePos.getX();
      final double y = sourcePos.getY();
      final double z = sourcePos.getZ();

      double fx, fy, fz;
      fx = fy = fz = 0;

      // With bounding on, only segments whose x-y extent overlaps a square 10 × range wide,
      // centered on the node, count. Range 50 gives x − 250 to x + 250.
      final double virtRadius = range * 5;

      final double bl = x - virtRadius;
      final double bu = y - virtRadius;
      final double maxDist = 2 * virtRadius;


      final NodeIterator it1 = graphContext.getLayoutGraph().nodeIterator();
      while ( it1.hasNext() ) {
         final Node node2 = it1.getFirst();
         if ( TRACE != 0 ) return targetVector;

         // Nodes without outgoing arcs add nothing, and the node's own arcs are skipped.
         if ( node2 != sourceNode && node2.getFirstOut() != null ) {
            final ReadablePosition position2 = graphContext.getPlacement( node2 ).getPosition();
            final double x1 = position2.getX();
            final double y1 = position2.getY();
            final double z1 = position2.getZ();

            final double a = x - x1;
            final double b = y - y1;
            final double c = z - z1;
            // Clamping at EPSILON keeps a node sitting on a segment start from dividing by zero.
            final double invDist = 1d / Math.max( Math.sqrt( a * a + b * b + c * c ), Force.EPSILON );

            for ( Arc arc = node2.getFirstOut(); arc != null; arc = arc.nextOut() ) {
               // Segments ending at the node are skipped too, so no edge pushes its own endpoint.
               if ( sourceNode == arc.getTarget() ) {
                  continue;
               }
               final double routeLength = graphContext.getEdgeRoute( arc ).getMin();

               final double spreadRadius = range + node.getRadius();
               // Strength per unit length of the segment. For example, range 50 and radius 10 give
               // 60, and a route minimum of 80 then gives √(3600 + 6400) = 100.
               final double spreadRadiusNorm = Math.sqrt( spreadRadius * spreadRadius + routeLength * routeLength );

               final ReadablePosition carrierPos = graphContext.getPlacement( arc.getTarget() ).getPosition();

               if ( !bounded || SweepInput.overlaps( bl, bu, bl + maxDist, bu + maxDist, x1, y1, carrierPos.getX(), carrierPos.getY() ) ) {
                  // direction of the edge segment
                  final double m = carrierPos.getX() - x1;
                  final double n = carrierPos.getY() - y1;
                  final double o = carrierPos.getZ() - z1;

                  final double lenMn = Math.sqrt( m * m + n * n + o * o );
                  // A zero-length segment has no direction, so it is skipped.
                  if ( lenMn < Force.EPSILON ) {
                     continue;
                  }

                  final double invLenMn = 1d / lenMn;

                  // projection of the node offset onto the segment
                  final double v = ( a * m + b * n + c * o ) * invLenMn;
                  // Adding q·(m, n, o) to the node offset removes its part along the segment.
                  final double q = -v * invLenMn;

                  // perpendicular offset of the node from the segment line
                  final double p = a + q * m;
                  final double r = b + q * n;
                  final double s = c + q * o;

                  double pr2 = p * p + r * r + s * s;
                  // Clamped so a node lying on the segment's line still gets a finite sideways
                  // push.
                  if ( pr2 < Force.EPSILON ) pr2 = Force.EPSILON;

                  // Measured along the line from the foot of the perpendicular, the segment runs
                  // from w to w + length.
                  final double w = -v;
                  final double wEnd = w + lenMn;
                  final double invEndDist = 1d / Math.sqrt( wEnd * wEnd + pr2 );

                  // pull and push are the integrals of an inverse-square repulsion over the
                  // segment, along its direction and sideways; both point away from the segment.
                  final double pull = ( invEndDist - invDist ) * invLenMn * spreadRadiusNorm;
                  final double push = ( wEnd * invEndDist - w * invDist ) * spreadRadiusNorm / pr2;

                  fx += m * pull + p * push;
                  fy += n * pull + r * push;
                  fz += o * pull + s * push;
               }
            }
         }

         it1.advance();
      }

      // Adds to what the vector already holds rather than replacing it, so several forces can
      // share one target.
      targetVector.addVector( fx, fy, fz );

      return targetVector;
   }
}
