/*
 * Glyph whose body is drawDot followed by drawTick, in that order.
 */
package app.overlay;

import java.awt.Graphics2D;

class PainterOverlay extends AbstractGlyph {

    void drawBody(Graphics2D hotGfx) {
        drawDot(hotGfx);
        drawTick(hotGfx);
    }
}
