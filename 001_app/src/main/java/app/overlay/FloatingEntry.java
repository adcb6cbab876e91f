package app.overlay;

import java.awt.Component;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import javax.swing.JComponent;

/**
 * A Swing component that floats on the view: the transform maps the component's own coordinates
 * into world coordinates. The entry marks the component with the client property
 * "FloatingJComponent.Instance".
 */
final class FloatingEntry {
   private final JComponent component;
   private final AffineTransform layout;

   FloatingEntry(JComponent component, AffineTransform layout) {
      this.component = component;
      this.layout = layout == null ? new AffineTransform() : new AffineTransform(layout);
      component.putClientProperty("FloatingJComponent.Instance", this);
   }

   /** The world bounds of the component. */
   void fillBounds(Rectangle2D.Double bounds) {
      bounds.setRect(layout.createTransformedShape(new Rectangle2D.Double(0, 0, component.getWidth(),
            component.getHeight())).getBounds2D());
   }

   private Point2D toLocal(double x, double y) {
      try {
         return layout.inverseTransform(new Point2D.Double(x, y), null);
      } catch (NoninvertibleTransformException e) {
         return null;
      }
   }

   /** The deepest component of the floating one at the world point, or null. */
   JComponent componentAt(double x, double y) {
      Point2D p = toLocal(x, y);
      if (p == null || !component.contains((int) p.getX(), (int) p.getY()))
         return null;
      return FloatingMouseDispatcher.deepestComponentAt(component, (int) p.getX(), (int) p.getY());
   }

   /** Puts the world point into the coordinates of the given part of the component. */
   boolean locate(JComponent target, double x, double y, Point result) {
      Point2D p = toLocal(x, y);
      if (p == null)
         return false;
      int px = (int) p.getX(), py = (int) p.getY();
      for (Component c = target; c != component; c = c.getParent()) {
         if (c == null)
            return false;
         px -= c.getX();
         py -= c.getY();
      }
      result.setLocation(px, py);
      return true;
   }
}
