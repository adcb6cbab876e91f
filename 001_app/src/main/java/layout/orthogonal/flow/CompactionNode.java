package layout.orthogonal.flow;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.sweep.PortSide;

/**
 * A node the compaction drew larger than it is (its box took room for labels or spacing): how far
 * the drawn box reaches beyond the node on each side. {@link #process()} moves the ends of the
 * node's edges from the drawn box onto the node itself, along the direction the edge leaves the
 * node, so that no edge ends in the air.
 */
public class CompactionNode {
    private final CompactionContext context;
    private final Node node;
    private final double top;
    private final double bottom;
    private final double left;
    private final double right;

    CompactionNode(CompactionContext context, Node node, double top, double bottom, double left, double right) {
        this.context = context;
        this.node = node;
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }

    public Node getNode() {
        return node;
    }

    public double getTop() {
        return top;
    }

    public double getBottom() {
        return bottom;
    }

    public double getLeft() {
        return left;
    }

    public double getRight() {
        return right;
    }

    /**
     * The insets in the order top, left, bottom, right.
     */
    public double[] getEntry() {
        return new double[] {top, left, bottom, right};
    }

    /**
     * How far the box reaches beyond the node on the side an edge leaves it by.
     */
    double insetOn(PortSide side) {
        if (side == null)
            return 0;
        switch (side.getIndex()) {
            case 0:
                return top;
            case 1:
                return right;
            case 2:
                return bottom;
            default:
                return left;
        }
    }

    /**
     * Moves the end points of the node's edges inwards by the inset of the side they leave by.
     */
    public void process() {
        LayoutGraph graph = CompactionContext.getGraph(context);
        for (Arc a = node.getFirstOut(); a != null; a = a.getNextOut()) {
            PortSide side = (PortSide) CompactionContext.getLeftPositions(context).get(a);
            Distance p = graph.getSourcePointAbs(a);
            graph.setSourcePointAbs(a, moveIn(p, side));
        }
        for (Arc a = node.getFirstIn(); a != null; a = a.getNextIn()) {
            if (a.getSource() == node)
                continue;
            PortSide side = (PortSide) CompactionContext.getRightPositions(context).get(a);
            Distance p = graph.getTargetPointAbs(a);
            graph.setTargetPointAbs(a, moveIn(p, side));
        }
    }

    private Distance moveIn(Distance p, PortSide side) {
        double d = insetOn(side);
        if (side == null || d == 0)
            return p;
        return new Distance(p.x - side.dx() * d, p.y - side.dy() * d);
    }
}
