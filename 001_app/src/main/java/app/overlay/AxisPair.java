/*
 * Holds one AxisComponent per axis, each built from the matching coordinate of a Distance plus its
 * own offset, and a ready flag that starts true and is cleared by reset.
 */
package app.overlay;

import app.geom.Distance;

final class AxisPair {
   final AxisComponent xAxis;
   final AxisComponent yAxis;
   private boolean ready;

   AxisPair(Distance dist, double offsetX, double offsetY) {
      this.xAxis = new AxisComponent(this, dist.getX(), offsetX);
      this.yAxis = new AxisComponent(this, dist.getY(), offsetY);
      this.ready = true;
   }

   boolean isReady() {
      return this.ready;
   }

   void reset() {
      this.ready = false;
   }

   /**
    * Mode 0 shifts y and, only when ConnectionEnd.flag is set, falls through to shift x as well;
    * mode 1 shifts only x; any other mode does nothing.
    */
   void move(double x, double y, byte mode) {
      switch(mode) {
      case 0:
         this.yAxis.shift(y);
         if (!ConnectionEnd.flag) {
            return;
         }
      case 1:
         this.xAxis.shift(x);
      default:
      }
   }
}
