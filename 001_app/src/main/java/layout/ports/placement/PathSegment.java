/*
 * Holds a segment's start and end points, an optional list of route points, and straight and
 * reversed flags. Static accessors expose these to other classes in the package. For a route that
 * is neither straight nor reversed, lengthOf returns the mean x of the route points. Otherwise it
 * returns what Renderer.measure gives, either for the route framed by start and end or, without a
 * route, for start and end alone.
 */
package layout.ports.placement;

import app.geom.Distance;
import app.graph.EdgeList;

class PathSegment {
   private EdgeList route;
   private Distance start;
   private Distance end;
   private boolean straight;
   private boolean reversed;

   PathSegment(Distance start, Distance end, EdgeList route, boolean straight, boolean reversed) {
      this.start = start;
      this.end = end;
      if (route != null) {
         // Builds a list of its own, so the temporary additions in computeLength leave the
         // caller's list alone.
         this.route = new EdgeList(route.iterator());
      }

      this.straight = straight;
      this.reversed = reversed;
   }

   private double computeLength(double firstFactor, double secondFactor, double lengthFactor) {
      boolean abort = Config2.X;
      if (this.route != null && !this.straight && !this.reversed) {
         // mean x coordinate of the route points
         double sum = 0.0D;

         for(int index = 0; index < this.route.size(); ++index) {
            double next = sum + ((Distance)this.route.get(index)).x;
            if (abort) {
               return next;
            }

            sum = next;
         }

         // An empty route gives 0 / 0, which is NaN.
         return sum / this.route.size();
      } else if (this.route != null) {
         // Start and end are added only for the measurement and removed right after, so the stored
         // route keeps just its inner points between calls.
         this.route.addFirst(this.start);
         this.route.addLast(this.end);
         double length = Renderer.measure(this.route, firstFactor, secondFactor, lengthFactor);
         this.route.removeFirst();
         this.route.removeLast();
         return length;
      } else {
         // Without a route, only lengthFactor is used.
         return Renderer.measure(this.start, this.end, lengthFactor);
      }
   }

   private boolean isReversedAndStraight() {
      return this.reversed && this.straight;
   }

   private boolean isStraight() {
      return this.straight;
   }

   private boolean isReversed() {
      return this.reversed;
   }

   static boolean isStraightOf(PathSegment segment) {
      return segment.isStraight();
   }

   static boolean isReversedOf(PathSegment segment) {
      return segment.isReversed();
   }

   static Distance endOf(PathSegment segment) {
      return segment.end;
   }

   static Distance startOf(PathSegment segment) {
      return segment.start;
   }

   static boolean isReversedStraightOf(PathSegment segment) {
      return segment.isReversedAndStraight();
   }

   static double lengthOf(PathSegment segment, double firstFactor, double secondFactor, double lengthFactor) {
      return segment.computeLength(firstFactor, secondFactor, lengthFactor);
   }
}
