/*
 * Paintable guide line through an anchor, spanning from start to end plus a 10-unit margin at each
 * end, with small crosses at both ends and at the anchor. Kind HORIZONTAL draws a line at the
 * anchor's x that runs along y; any other kind draws a line at the anchor's y that runs along x.
 * The orientation, value and zoom are stored for the getters only and play no part in painting.
 */
package app.overlay;

import app.geom.Distance;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

public class RangeGuide implements Paintable {

    /**
     * Compared only with HORIZONTAL, so every other value takes the along-x branches.
     */
    private final byte kind;
    private final byte orientation;
    private final Distance anchor;
    private double start;
    private double end;
    private Object value;
    private double zoom = 1.0;

    public static final byte NONE = 0;
    public static final byte
            HORIZONTAL = 1;
    /**
     * VERTICAL has the same value 1 as HORIZONTAL, so a guide of kind VERTICAL takes the
     * HORIZONTAL paths.
     */
    public static final byte VERTICAL = HORIZONTAL;
    public static final byte TOP = 2;
    public static final byte
            BOTTOM = 4;
    public static final byte LEFT = 8;
    public static final byte RIGHT = 16;

    /**
     * Extends the drawn line and its bounds beyond start and end.
     */
    private final static int MARGIN = 10;

    public RangeGuide(byte kind, byte orientation,
                      Distance anchor, Object value,
                      double zoom) {
        this.kind = kind;
        this.orientation = orientation;
        this.anchor = anchor;
        this.value = value;
        this.zoom = zoom;
        // The default span is 1000 on each side of the anchor along the line. Example: a
        // HORIZONTAL guide with anchor y 50 spans −950 to 1050.
        if (kind == RangeGuide.HORIZONTAL) {
            this.start = anchor.y - 1000;
            this.end = anchor.y + 1000;
        } else {
            this.start = anchor.x - 1000;
            this.end = anchor.x + 1000;
        }
    }

    public RangeGuide(byte kind, byte orientation,
                      Distance anchor, double start, double end,
                      Object value, double zoom) {
        this.kind = kind;
        this.orientation = orientation;
        this.anchor = anchor;
        this.start = start;
        this.end = end;
        this.value = value;
        this.zoom = zoom;
    }

    public double getZoom() {
        return this.zoom;
    }

    public Distance getAnchor() {
        return this.anchor;
    }

    public byte getKind() {
        return this.kind;
    }

    public byte getOrientation() {
        return this.orientation;
    }

    public double getStart() {
        return this.start;
    }

    public double getEnd() {
        return this.end;
    }

    public void setStart(double start) {
        this.start = start;
    }

    public void setEnd(double end) {
        this.end = end;
    }

    /**
     * Covers the line widened to 5 units on each side of the anchor and stretched by the margin.
     * Example: HORIZONTAL with anchor x 20, start 0 and end 100 gives x 15 to 25 and y −10 to 110.
     */
    public Rectangle getBounds() {
        Distance anchor = this.getAnchor();
        Line2D.Double line;
        if (this.kind == HORIZONTAL) {
            line = new Line2D.Double(anchor.x - 5,
                    this.start - MARGIN, anchor.x + 5,
                    this.end + MARGIN);
        } else {
            line = new Line2D.Double(this.start - MARGIN,
                    anchor.y - 5, this.end + MARGIN,
                    anchor.y + 5);
        }
        return line.getBounds();
    }

    /**
     * The anchor cross lands on the line only when the anchor's coordinate along the line falls
     * within the extended span.
     */
    public void paint(Graphics2D g2) {
        Distance anchor = this.getAnchor();
        double x = anchor.x;
        double y = anchor.y;
        Line2D.Double line;
        if (this.kind == HORIZONTAL) {
            line = new Line2D.Double(x, this.start - MARGIN,
                    x, this.end + MARGIN);
            drawCross(g2, x, this.start);
            drawCross(g2, x, this.end);
            g2.draw(line);
            drawCross(g2, x, y);
        } else {
            line = new Line2D.Double(this.start - MARGIN,
                    y, this.end + MARGIN, y);
            drawCross(g2, this.start, y);
            drawCross(g2, this.end, y);
            g2.draw(line);
            drawCross(g2, x, y);
        }
    }

    /**
     * Draws two diagonal strokes, each 6 units across, centered on the point, using the
     * Graphics2D's current stroke and paint.
     */
    static void drawCross(Graphics2D g2, double x, double y) {
        g2.draw(new Line2D.Double(x - 3, y - 3, x + 3, y + 3));
        g2.draw(new Line2D.Double(x - 3, y + 3, x + 3, y - 3));
    }

    public Object getValue() {
        return this.value;
    }

}
