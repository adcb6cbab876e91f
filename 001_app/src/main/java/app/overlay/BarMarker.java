/*
 * Glyph made of the bar at x = -15 plus the arrow clipped at x = 0.
 */
package app.overlay;

import java.awt.Graphics2D;

class BarMarker extends AbstractGlyph {
   void drawBody(Graphics2D graphics) {
      this.drawBar(graphics);
      this.drawClipped(graphics);
   }
}
