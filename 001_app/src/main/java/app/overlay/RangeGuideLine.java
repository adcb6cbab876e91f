/*
 * Paints a guide line across a range at an anchor, with a cross at the anchor. Kind 1 draws
 * vertically at the anchor's x, any other kind horizontally at its y.
 */
package app.overlay;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;

import app.geom.Distance;

class RangeGuideLine extends RangeGuide {

    /**
     * Overhang past each end of the range; example: a range from 20 to 80 is drawn from 10 to 90.
     */
    private static final double GUIDE_OFFSET = 10;

    RangeGuideLine(byte mode, Distance anchor, double start, double end) {
        super(mode, (byte) 16, anchor, start, end, null, .5);
    }

    public void paint(Graphics2D g) {
        Distance anchor = getAnchor();
        double x = anchor.x;
        double y = anchor.y;
        double start = getStart();
        double end = getEnd();

        Line2D.Double line;
        if (getKind() == 1) {
            line = new Line2D.Double(x, start - GUIDE_OFFSET, x, end + GUIDE_OFFSET);
            g.draw(line);
            drawCross(g, x, y);
        } else {
            line = new Line2D.Double(start - GUIDE_OFFSET, y, end + GUIDE_OFFSET, y);
            g.draw(line);
            drawCross(g, x, y);
        }
    }

}
