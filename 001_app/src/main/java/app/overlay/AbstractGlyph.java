/*
 * Paints small marker glyphs in a local frame around the origin, drawn mostly at negative x. paint
 * swaps in Strokes.GLYPH, lets a subclass draw through drawBody, and then restores the caller's
 * stroke. Subclasses build their body from the helper strokes below. getBounds returns null.
 */
package app.overlay;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;

abstract class AbstractGlyph implements Paintable {
   /**
    * Circle of diameter 10 centred at (-15, 0), the same x as the bar line, created once and
    * reused on every paint.
    */
   private final Ellipse2D ellipse = new Ellipse2D.Double(-20.0D, -5.0D, 10.0D, 10.0D);

   public Rectangle getBounds() {
      return null;
   }

   public void paint(Graphics2D graphics) {
      Stroke oldStroke = graphics.getStroke();
      graphics.setStroke(Strokes.GLYPH);
      this.drawBody(graphics);
      graphics.setStroke(oldStroke);
   }

   void drawBody(Graphics2D graphics) {
   }

   void drawBar(Graphics2D graphics) {
      graphics.drawLine(-15, -8, -15, 8);
   }

   void drawArrow(Graphics2D graphics) {
      graphics.drawLine(-10, 0, 2, 8);
      graphics.drawLine(-10, 0, 2, 0);
      graphics.drawLine(-10, 0, 2, -8);
   }

   void drawTick(Graphics2D graphics) {
      graphics.drawLine(-6, -8, -6, 8);
   }

   void drawSpine(Graphics2D graphics) {
      graphics.drawLine(-10, -8, -10, 8);
   }

   /**
    * The clip keeps x in [-12, 0), so the arrow running from its apex at -10 to 2 is cut at 0. The
    * caller's clip is put back afterwards.
    */
   void drawClipped(Graphics2D graphics) {
      Shape oldClip = graphics.getClip();
      graphics.clipRect(-12, -10, 12, 20);
      this.drawArrow(graphics);
      graphics.setClip(oldClip);
   }

   /**
    * Fills white first so the dot hides what lies beneath it, then outlines it in the caller's
    * color once that color is restored.
    */
   void drawDot(Graphics2D graphics) {
      Color oldColor = graphics.getColor();
      graphics.setColor(Color.WHITE);
      graphics.fill(this.ellipse);
      graphics.setColor(oldColor);
      graphics.draw(this.ellipse);
   }
}
