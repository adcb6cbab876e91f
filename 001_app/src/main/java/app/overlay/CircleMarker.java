/*
 * Glyph made of one white-filled, outlined dot centred at (-15, 0).
 */
package app.overlay;

import java.awt.Graphics2D;

class CircleMarker extends AbstractGlyph {
   void drawBody(Graphics2D graphics) {
      this.drawDot(graphics);
   }
}
