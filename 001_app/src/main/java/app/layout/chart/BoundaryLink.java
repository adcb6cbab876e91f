/*
 * Wraps a segment as a sweep item whose bounds are that segment's bounds. The segment is either
 * built as a new SweepInput from a ShapeNode's route segment start and end, or given directly.
 */
package app.layout.chart;

import app.geom.Rect;
import app.geom.SweepHandler;
import app.geom.SweepInput;
import app.graph.Node;

class BoundaryLink implements SweepHandler {
    private final SweepInput segment;
    private Node owner;
    private int count = 0;
    private final ShapeNode source;

    BoundaryLink(ShapeNode source) {
        this.source = source;
        RouteSegment f = source.getSegment();
        this.segment = new SweepInput(f.getStart(), f.getEnd());
    }

    BoundaryLink(SweepInput b) {
        this.segment = b;
        this.source = null;
    }

    /**
     * True only for links built from a ShapeNode, since the SweepInput constructor leaves source
     * null.
     */
    boolean hasSource() {
        return source != null;
    }

    public Rect getBounds() {
        return segment.getBounds();
    }

    static Node getOwner(BoundaryLink link) {
        return link.owner;
    }
}
