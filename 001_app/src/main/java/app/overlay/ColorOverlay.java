package app.overlay;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * A background of one colour behind the graph of a view: it fills the part of the world the view
 * shows.
 */
public class ColorOverlay implements Overlay {
   private Coordinate target;
   private Color color = Color.white;

   public ColorOverlay(Coordinate target) {
      this.target = target;
   }

   /** The view whose visible area is filled. */
   public Coordinate getTarget() {
      return target;
   }

   public void setTarget(Coordinate target) {
      this.target = target;
   }

   public Color getColor() {
      return color;
   }

   public void setColor(Color color) {
      this.color = color;
   }

   public void paint(Graphics2D g) {
      if (color == null || target == null)
         return;
      Rectangle2D r = target.getViewBounds();
      Color old = g.getColor();
      g.setColor(color);
      g.fill(r);
      g.setColor(old);
   }
}
