package app.layout2;

import app.geom.Distance;
import app.geom.DoubleInsets;
import app.graph.ArcIterator;
import app.graph.NodeIterator;

/**
 * The orientation stage: the core layouter lays out top to bottom, and this stage turns the result
 * to the orientation set: 0 top to bottom, 1 left to right, 2 bottom to top, 3 right to left.
 * init turns the graph from its orientation into the core layouter's frame, apply turns it back.
 */
public class Orientation extends DelegatingLayouter {
    private byte orientation;

    public Orientation() {
        this((byte) 0);
    }

    public Orientation(byte orientation) {
        this.orientation = orientation;
    }

    public byte getOrientation() {
        return orientation;
    }

    /**
     * Whether the orientation mirrors the core layouter's frame: 1 swaps the axes and 2 negates y,
     * while 0 and 3 only turn it.
     */
    public boolean isFlipped(byte orientation) {
        return orientation == 1 || orientation == 2;
    }

    public void setOrientation(byte orientation) {
        this.orientation = orientation;
    }

    public boolean canLayout(LayoutGraph graph) {
        return canLayoutCore(graph);
    }

    public void doLayout(LayoutGraph graph) {
        if (orientation == 0) {
            layoutCore(graph);
            return;
        }
        init(graph);
        layoutCore(graph);
        apply(graph);
    }

    /**
     * Turns the graph into the core layouter's frame.
     */
    public void init(LayoutGraph graph) {
        transform(graph, true);
    }

    /**
     * Turns the graph from the core layouter's frame back into its orientation.
     */
    public void apply(LayoutGraph graph) {
        transform(graph, false);
    }

    /**
     * A point of the core layouter's frame in this orientation, or the other way round.
     */
    Distance map(double x, double y, boolean toCore) {
        switch (orientation) {
            case 1:
                return new Distance(y, x);
            case 2:
                return new Distance(x, -y);
            case 3:
                return toCore ? new Distance(y, -x) : new Distance(-y, x);
            default:
                return new Distance(x, y);
        }
    }

    /**
     * The point of this orientation in the core layouter's frame.
     */
    public Distance toInner(Distance point) {
        return map(point.getX(), point.getY(), true);
    }

    /**
     * The point of the core layouter's frame in this orientation.
     */
    public Distance toOuter(Distance point) {
        return map(point.getX(), point.getY(), false);
    }

    /**
     * Insets given in this orientation as the core layouter sees them: each side goes to the side
     * it turns into.
     */
    public DoubleInsets convert(DoubleInsets i) {
        switch (orientation) {
            case 1:
                return new DoubleInsets(i.left, i.top, i.right, i.bottom);
            case 2:
                return new DoubleInsets(i.bottom, i.left, i.top, i.right);
            case 3:
                return new DoubleInsets(i.right, i.top, i.left, i.bottom);
            default:
                return i;
        }
    }

    private void transform(LayoutGraph graph, boolean toCore) {
        boolean turned = orientation == 1 || orientation == 3;
        for (NodeIterator c = graph.nodes(); c.hasCurrent(); c.next()) {
            NodeLayout box = graph.getNodeBox(c.getFirst());
            Distance center = map(box.getX() + box.getWidth() / 2, box.getY() + box.getHeight() / 2, toCore);
            if (turned)
                box.setSize(box.getHeight(), box.getWidth());
            box.setLocation(center.getX() - box.getWidth() / 2, center.getY() - box.getHeight() / 2);
        }
        for (ArcIterator c = graph.edges(); c.hasCurrent(); c.next()) {
            Polyline path = graph.getEdgePoints(c.getNode());
            for (int i = 0; i < path.size(); i++) {
                Distance p = path.getPoint(i);
                Distance q = map(p.getX(), p.getY(), toCore);
                path.setPoint(i, q.getX(), q.getY());
            }
            // The end points are offsets from the node centers, which turn the same way.
            Distance s = path.getSourcePoint(), t = path.getTargetPoint();
            if (s != null)
                path.setSourcePoint(map(s.getX(), s.getY(), toCore));
            if (t != null)
                path.setTargetPoint(map(t.getX(), t.getY(), toCore));
        }
    }
}
