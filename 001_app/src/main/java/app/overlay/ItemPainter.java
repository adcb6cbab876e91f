package app.overlay;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A view's background renderer ({@link Coordinate#setPainter}): the view calls it in world
 * coordinates with the part of the world it shows, before the graph; this one fills that part
 * with its colour, subclasses paint on top of it.
 */
public class ItemPainter implements RangePainter {
   /** The view this renderer paints the background of. */
   protected final Coordinate layer;
   private Color color;

   public ItemPainter(Coordinate layer) {
      this.layer = layer;
   }

   public void setColor(Color color) {
      this.color = color;
   }

   public void paint(Graphics2D g, int x, int y, int width, int height) {
      if (color != null) {
         g.setColor(color);
         g.fillRect(x, y, width, height);
      }
   }
}
