/*
 * Relays animation events to a ZoomWheelHandler: event type 3 sets its animating flag to true,
 * type 4 sets it to false, and every other type is ignored.
 */
package app.overlay;

import app.anim.AnimationEvent;
import app.anim.AnimationListener;

class OwnerStateListener implements AnimationListener {
   private final ZoomWheelHandler handler;

   OwnerStateListener(ZoomWheelHandler handler) {
      super();
      this.handler = handler;
   }

   public void handle(AnimationEvent event) {
      if(event.getType() == 3) {
         ZoomWheelHandler.setAnimating(this.handler, true);
         if(!ConnectionEnd.debug) {
            return;
         }
      }

      if(event.getType() == 4) {
         ZoomWheelHandler.setAnimating(this.handler, false);
      }

   }
}
