/*
 * Draws a small fixed icon of two mirrored quadratic curves that start at x = -11 and meet just
 * left of the origin, using a shared curve stroke.
 */
package app.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

class BracketIcon implements Paintable {

    /**
     * Non-zero winding rule with room for three segments; the curve runs from (-11, -5) past
     * control (-4, -5) to (-1, 0.25), just below the axis, so it crosses the lower arm's tip.
     */
    GeneralPath upperCurve = new GeneralPath(1, 3);
    GeneralPath lowerCurve = new GeneralPath(1, 3);

    BracketIcon() {
        this.upperCurve.moveTo(-11.0F, -5.0F);
        this.upperCurve.quadTo(-4.0F, -5.0F, -1.0F, 0.25F);
        this.lowerCurve.moveTo(-11.0F, 5.0F);
        this.lowerCurve.quadTo(-4.0F, 5.0F, -1.0F, -0.25F);
    }

    public Rectangle getBounds() {
        return null;
    }

    /**
     * Both curves use the shared curve stroke, and the caller's stroke is put back afterwards.
     */
    public void paint(Graphics2D graphics) {
        Stroke oldStroke = graphics.getStroke();

        graphics.setStroke(Strokes.curveStroke);
        graphics.draw(this.upperCurve);
        graphics.draw(this.lowerCurve);
        graphics.setStroke(oldStroke);
    }
}
