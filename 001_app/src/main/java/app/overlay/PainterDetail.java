/*
 * Glyph whose body is drawDot followed by drawClipped.
 */
package app.overlay;

import java.awt.Graphics2D;

class PainterDetail extends AbstractGlyph {

    void drawBody(Graphics2D hotGfx) {
        drawDot(hotGfx);
        drawClipped(hotGfx);
    }
}
