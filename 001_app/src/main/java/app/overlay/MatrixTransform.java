/*
 * Maps a point through a 2x2 linear transform built from two Distance vectors. The result is kept
 * in mappedX and mappedY, which start as the first vector until transform is called.
 */
package app.overlay;

import app.geom.Distance;

final class MatrixTransform implements NodeProvider {
   private final OffsetCalc owner;
   private final double ux;
   private final double uy;
   private final double vx;
   private final double vy;
   double mappedX;
   double mappedY;

   MatrixTransform(OffsetCalc ofc, Distance position, Distance offset) {
      this.owner = ofc;
      this.mappedX = this.ux = position.getX();
      this.mappedY = this.uy = position.getY();
      this.vx = offset.getX();
      this.vy = offset.getY();
   }

   public CoordinateMapper getWrapper() {
      return this.owner;
   }

   /**
    * Columns are (ux, uy) and (vx, vy): position (1,0), offset (0,2) and input (3,4) give mappedX
    * = 3 and mappedY = 8.
    */
   void transform(double x, double y) {
      this.mappedX = x * this.ux + y * this.vx;
      this.mappedY = x * this.uy + y * this.vy;
   }
}
