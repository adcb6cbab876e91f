/*
 * Forwards a mouse event from the view to an embedded Swing component. The view position is
 * converted to world coordinates and made relative to an origin point. It may then be shifted by
 * the offsets of the components passed while walking up toward the root. Finally it is
 * redispatched through the shared dispatcher.
 */
package app.overlay;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

final class ComponentMouseHandler extends InteractiveTarget {
   private final ConnectionEnd origin;
   private final JComponent root;
   private final FloatingMouseDispatcher dispatcher;

   ComponentMouseHandler(FloatingMouseDispatcher dispatcher, JComponent root, JComponent component, ConnectionEnd origin) {
      super(dispatcher, component);
      this.dispatcher = dispatcher;
      this.root = root;
      this.origin = origin;
   }

   public void handleMouse(MouseEvent event, int id) {
      boolean enabled = ConnectionEnd.ENABLED;
      // World coordinates minus the origin's position give an origin-relative point, so world x
      // 150 with an origin at x 100 gives 50.
      int x = (int)(this.dispatcher.toWorldX(event.getX()) - this.origin.getX());
      int y = (int)(this.dispatcher.toWorldY(event.getY()) - this.origin.getY());
      Component component = this.getComponent();
      // A hidden component gets no events; the event is simply dropped.
      if (component.isVisible()) {
         Container container;

         while (true) {
            if (component != this.root) {
               container = (Container)component;
               if (enabled) {
                  break;
               }

               if (container != null) {
                  // Each step up subtracts the child's offset within its parent, which moves the
                  // point into the parent's coordinate frame.
                  x -= component.getX();
                  y -= component.getY();
                  component = component.getParent();
                  if (!enabled) {
                     continue;
                  }
               }
            }

            container = (Container)component;
            break;
         }

         if (container != null) {
            // The event goes to the handler's own component, not to the container reached by the
            // walk, using the adjusted x and y.
            super.dispatch(this.getComponent(), event, x, y, id);
         }
      }
   }

   /**
    * The cursor comes straight from the wrapped component.
    */
   public Cursor getCursor2() {
      return this.getComponent().getCursor();
   }
}
