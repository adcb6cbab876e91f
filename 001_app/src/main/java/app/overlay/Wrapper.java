/*
 * Adapts PositionListener calls onto a replaceable ConnectionEnd: setX forwards to setStart and
 * setY to setEnd on whichever target is current.
 */
package app.overlay;

import app.config.PositionListener;

final class Wrapper implements PositionListener {
   private ConnectionEnd target;

   public Wrapper(ConnectionEnd target) {
      this.target = target;
   }

   public void setX(double first) {
      this.target.setStart(first);
   }

   public void setY(double second) {
      this.target.setEnd(second);
   }

   public ConnectionEnd getTarget() {
      return this.target;
   }

   public void setTarget(ConnectionEnd target) {
      this.target = target;
   }
}
