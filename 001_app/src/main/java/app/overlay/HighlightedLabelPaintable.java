/*
 * Paints a label element as if it were highlighted, whatever its own state, and reports that
 * element's bounds.
 */
package app.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;

final class HighlightedLabelPaintable implements ExtendedPaintable {
   private final ModelElement owner;
   private final Rectangle bounds;

   HighlightedLabelPaintable(ModelElement label) {
      this.owner = label;
      this.bounds = new Rectangle();
   }

   public void paint2(Graphics2D g) {
   }

   /**
    * The owner's highlight flag is forced on only for the paintContent call, then set back to its
    * previous value.
    */
   public void paint(Graphics2D g) {
      boolean flag = this.owner.isHighlighted();
      this.owner.setHighlighted(true);
      this.owner.paintContent(g);
      this.owner.setHighlighted(flag);
   }

   /**
    * Width and height are reset to -1 before computeBounds, and the same Rectangle is returned on
    * every call, so callers must copy it to keep a value.
    */
   public Rectangle getBounds() {
      this.bounds.width = -1;
      this.bounds.height = -1;
      this.owner.computeBounds(this.bounds);
      return this.bounds;
   }
}
