/*
 * Forwards mouse events to a component shown through a floating entry. The view position is
 * converted to world coordinates, and the entry finds the matching point inside the component. The
 * event is redispatched only when such a point is found.
 */
package app.overlay;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

final class FloatingTarget extends InteractiveTarget {
   private final FloatingEntry source;
   private final FloatingMouseDispatcher dispatcher;

   FloatingTarget(FloatingMouseDispatcher dispatcher, FloatingEntry source, JComponent component) {
      super(dispatcher, component);
      this.dispatcher = dispatcher;
      this.source = source;
   }

   public void handleMouse(MouseEvent event, int id) {
      Rectangle2D.Double bounds = new Rectangle2D.Double();
      this.source.fillBounds(bounds);
      double x = this.dispatcher.toWorldX(event.getX());
      double y = this.dispatcher.toWorldY(event.getY());
      Point point = new Point();
      // locate writes the component-local point into point and returns whether one was found; when
      // none is found, the event is not dispatched.
      boolean located = this.source.locate(this.getComponent(), x, y, point);
      if (located) {
         // The located coordinates are cut down to int for redispatch.
         super.dispatch(this.getComponent(), event, (int)point.getX(), (int)point.getY(), id);
      }
   }

   public Cursor getCursor2() {
      return this.getComponent().getCursor();
   }
}
