package layout.ports.placement;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.NodeList;
import app.layout2.NodeLayout;

/**
 * A stretch of one side of a node's box where arcs end ({@link LayerSegments}); sides run 0 top,
 * 1 right, 2 bottom, 3 left, positions along a side are measured from its left or upper end. The
 * stretch starts as the whole side. A reversed stretch measures its distances from its end.
 */
class PlainSegment implements SegmentStrategy {
    final NodeLayout box;
    final int side;
    final boolean reversed;
    private final NodeList arcs = new NodeList();
    private double start;
    private double end;

    PlainSegment(NodeLayout box, int side, boolean reversed) {
        this.box = box;
        this.side = (4 + side) & 3;
        this.reversed = reversed;
        this.end = (this.side & 1) == 1 ? box.getHeight() : box.getWidth();
    }

    public void setStart(double start) {
        this.start = start;
    }

    public void setEnd(double end) {
        this.end = end;
    }

    public int size() {
        return arcs.size();
    }

    public void attach(Arc arc) {
        arcs.add(arc);
    }

    public void detach(Arc arc) {
        arcs.remove(arc);
    }

    public NodeList getNodes() {
        return arcs;
    }

    public double getStart() {
        return start;
    }

    public double getEnd() {
        return end;
    }

    public double getLength() {
        return end - start;
    }

    /**
     * The point of the side the distance into the stretch (from its end when reversed).
     */
    public Distance distanceFromStart(double d) {
        return pointAt(reversed ? clampEnd(end - d) : clampStart(start + d));
    }

    public Distance distanceFromEnd(double d) {
        return pointAt(reversed ? clampStart(start + d) : clampEnd(end - d));
    }

    /** The first position of the stretch at or after the given one. */
    public double clampStart(double position) {
        return Math.min(Math.max(position, start), end);
    }

    /** The last position of the stretch at or before the given one. */
    public double clampEnd(double position) {
        return Math.max(Math.min(position, end), start);
    }

    private Distance pointAt(double position) {
        double x = box.getX(), y = box.getY();
        switch (side) {
            case 0: return new Distance(x + position, y);
            case 1: return new Distance(x + box.getWidth(), y + position);
            case 2: return new Distance(x + position, y + box.getHeight());
            default: return new Distance(x, y + position);
        }
    }
}
