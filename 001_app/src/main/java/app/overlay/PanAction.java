/*
 * Swing action that pans a view in one of four directions by moving its center by the
 * ZoomController's step. Each actionPerformed call shifts the center once and updates the view.
 * The Timer fires this same action every 30 ms after an initial 300 ms delay, so panning repeats
 * for as long as the timer runs. The timer is only created here, not started.
 */
package app.overlay;

import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.Timer;

class PanAction extends AbstractAction {
   final Timer timer;
   private final byte direction;
   private final ZoomController controller;

   public PanAction(ZoomController controller, byte direction, Icon icon) {
      super();
      boolean flag = ConnectionEnd.flag;
      this.controller = controller;
      this.direction = direction;
      if (icon != null) {
         this.putValue("SmallIcon", icon);
      }

      // Direction codes: 1 is up, 4 right, 8 left, and any other value down. When
      // ConnectionEnd.flag is set, every case falls through, so the description ends as Navigate
      // Left.
      switch(direction) {
      case 1:
         this.putValue("ShortDescription", "Navigate Up");
         if (!flag) {
            break;
         }
      case 4:
         this.putValue("ShortDescription", "Navigate Right");
         if (!flag) {
            break;
         }
      default:
         this.putValue("ShortDescription", "Navigate Down");
         if (!flag) {
            break;
         }
      case 8:
         this.putValue("ShortDescription", "Navigate Left");
      }

      this.timer = new Timer(30, this);
      this.timer.setRepeats(true);
      this.timer.setInitialDelay(300);
   }

   public void actionPerformed(ActionEvent event) {
      boolean flag = ConnectionEnd.flag;
      Point2D center = this.controller.view.getCenter();
      double step = this.controller.getStep();
      double dx;
      double dy;
      // Uses the same direction codes as the constructor: up gives a negative dy and down a
      // positive one. With ConnectionEnd.flag set, the fall-through leaves dx = -step and dy = 0.
      switch(this.direction) {
      case 1:
         dx = 0.0D;
         dy = -step;
         if (!flag) {
            break;
         }
      case 4:
         dx = step;
         dy = 0.0D;
         if (!flag) {
            break;
         }
      default:
         dx = 0.0D;
         dy = step;
         if (!flag) {
            break;
         }
      case 8:
         dx = -step;
         dy = 0.0D;
      }

      // When scaling applies, the step is divided by the view scale so the on-screen movement
      // stays constant: step 20 at scale 2 moves 10 units.
      if (ZoomController.isScaled(this.controller)) {
         dx /= this.controller.view.getScale();
         dy /= this.controller.view.getScale();
      }

      // Center (100, 50), step 20, direction 4 and scale 2 with scaling on give a new center of
      // (110, 50).
      this.controller.view.moveTo(center.getX() + dx, center.getY() + dy);
      this.controller.view.updateView();
   }

   public byte getDirection() {
      return this.direction;
   }

   public Timer getTimer() {
      return this.timer;
   }
}
