/*
 * Holds an axis-aligned box as mutable minimum and maximum x and y coordinates.
 */
package route.planner;

final class Extent
   {
   double minX;
   double minY;
   double maxX;
   double maxY;

   public Extent(double minX, double minY, double maxX, double maxY)
      {
      this.minX = minX;
      this.minY = minY;
      this.maxX = maxX;
      this.maxY = maxY;
      }
   }
