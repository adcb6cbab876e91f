/*
 * Glyph whose body is drawn solely by drawSpine.
 */
package app.overlay;

import java.awt.Graphics2D;

class BackgroundPainter extends AbstractGlyph {

    void drawBody(Graphics2D hotGfx) {
        drawSpine(hotGfx);
    }
}
