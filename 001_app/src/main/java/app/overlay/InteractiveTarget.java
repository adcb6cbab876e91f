/*
 * Base for objects that take mouse events on behalf of an embedded Swing component and pass them
 * on through a shared dispatcher. Subclasses decide the coordinates and whether to forward an
 * event at all.
 */
package app.overlay;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

abstract class InteractiveTarget {
   private JComponent component;
   private final FloatingMouseDispatcher dispatcher;

   InteractiveTarget(FloatingMouseDispatcher dispatcher, JComponent component) {
      this.dispatcher = dispatcher;
      this.component = component;
   }

   public JComponent getComponent() {
      return this.component;
   }

   public abstract Cursor getCursor2();

   /**
    * Uses the event's own id; the two-argument form lets a caller give a different id.
    */
   public void handleMouse(MouseEvent event) {
      this.handleMouse(event, event.getID());
   }

   public abstract void handleMouse(MouseEvent event, int id);

   protected void dispatch(Component component, MouseEvent event, int x, int y, int id) {
      this.dispatcher.redispatch(component, event, x, y, id);
   }
}
