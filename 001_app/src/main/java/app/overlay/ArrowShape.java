/*
 * Draws an open arrowhead as two curves running from a tip at the origin back to (-10, -6) and
 * (-10, 6), so it points along positive x. Its position and rotation come from the Graphics2D
 * transform in effect when painting.
 */
package app.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

class ArrowShape implements Paintable {
    GeneralPath lowerArrow = new GeneralPath(1, 3);
    GeneralPath upperArrow = new GeneralPath(1, 3);

    ArrowShape() {
        this.upperArrow.moveTo(0.0f, 0.0f);
        this.upperArrow.quadTo(-6.0f, 0.0f, -10.0f, -6.0f);
        this.lowerArrow.moveTo(0.0f, 0.0f);
        this.lowerArrow.quadTo(-6.0f, 0.0f, -10.0f, 6.0f);
    }

    public Rectangle getBounds() {
        return null;
    }

    public void paint(Graphics2D gfx) {
        Stroke oldStroke = gfx.getStroke();
        gfx.setStroke(Strokes.arrowStroke);
        gfx.draw(this.upperArrow);
        gfx.draw(this.lowerArrow);
        // Restoring the earlier stroke keeps the arrow stroke out of later drawing.
        gfx.setStroke(oldStroke);
    }
}
