/*
 * Glyph whose body is a bar with a tick painted over it.
 */
package app.overlay;

import java.awt.Graphics2D;

class BarTickGlyph extends AbstractGlyph
{
 void drawBody(Graphics2D g) {
  drawBar(g);

  drawTick(g);
 }
}
