/*
 * Paints a line that starts at the owning ArrowOverlay's node location plus its offsets and runs
 * along the overlay's line vector, then paints an arrowhead at the far end. Each paint recomputes
 * the line from the overlay's current values, and getBounds uses the line from the latest paint.
 */
package app.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

class LinePainter implements Paintable {
    private double x;
    private double y;
    private Line2D line;
    private final /* synthetic */ ArrowOverlay this$0;
    private Anchor arrowShape;

    LinePainter(final ArrowOverlay this$0) {
        this.this$0 = this$0;
        this.line = new Line2D.Double();
        this.arrowShape = Anchor.DEFAULT;
    }

    public void paint(final Graphics2D g) {
        this.x = ArrowOverlay.getNode(this.this$0).getLocation().getX() + ArrowOverlay.getOffsetX(this.this$0);
        this.y = ArrowOverlay.getNode(this.this$0).getLocation().getY() + ArrowOverlay.getOffsetY(this.this$0);
        this.line.setLine(this.x, this.y, this.x + ArrowOverlay.getLineDx(this.this$0), this.y + ArrowOverlay.getLineDy(this.this$0));
        g.draw(this.line);
        this.arrowShape.paintAt(g, this.x + ArrowOverlay.getLineDx(this.this$0), this.y + ArrowOverlay.getLineDy(this.this$0), ArrowOverlay.getArrowWidth(this.this$0), ArrowOverlay.getArrowHeight(this.this$0));
    }

    /**
     * Grows the line's integer bounds by 5 on every side: a line from (10,10) to (30,10) gives
     * (10,10,20,0), returned as (5,5,30,10). Before the first paint the line is zero-length at the
     * origin.
     */
    public Rectangle getBounds() {
        final Rectangle rect = this.line.getBounds();
        rect.x -= 5;
        rect.y -= 5;
        rect.width += 10;
        rect.height += 10;
        return rect;
    }
}
