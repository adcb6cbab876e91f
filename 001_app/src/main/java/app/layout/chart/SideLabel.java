/*
 * Label for the right or left vertical edge of a node's layout box. It reads x, y, width and
 * height from the LayoutGraph, keeps that edge as a SweepInput segment, and takes its position
 * from the x of the segment's first point.
 */
package app.layout.chart;

import app.geom.Distance;
import app.geom.SweepInput;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;

class SideLabel extends PositionedLabel {
    static final byte EAST_SIDE = 0;
    static final byte WEST_SIDE = 1;
    private Node node;
    private SweepInput segment;

    /**
     * node.getGraph() must be a LayoutGraph, or the cast fails. EAST_SIDE (0) sets side byte 1 and
     * the edge at x + width; WEST_SIDE (1) sets side byte 2 and the edge at x; any other side
     * leaves segment null. E.g. x=10 and width 30 give position 40 for the east side.
     */
    SideLabel(Node node, byte side) {
        super((byte) 1, 0.0);
        this.node = node;
        NodeLayout props = ((LayoutGraph) node.getGraph()).getNodeLayout(node);
        double x = props.getX();
        double y = props.getY();
        double height = props.getHeight();
        double width = props.getWidth();
        Distance ul = new Distance(x, y);
        Distance ur = new Distance(x + width, y);
        Distance ll = new Distance(x, y + height);
        Distance lr = new Distance(x + width, y + height);
        if (side == 0) {
            setSide((byte) 1);
            this.segment = new SweepInput(ur, lr);
            setPosition(this.segment.getFirst().getX());
            if (RoutingFlags.FLAG == 0) {
                return;
            }
        }
        if (side == 1) {
            setSide((byte) 2);
            this.segment = new SweepInput(ul, ll);
            setPosition(this.segment.getFirst().getX());
        }
    }

    public Node getNode() {
        return this.node;
    }

    public SweepInput getSegment() {
        return this.segment;
    }

    public String toString() {
        // Any side byte other than 1 prints as WEST.
        return new StringBuffer().append("Node: ").append(getNode().getIndex()).append(", Side: ").append(getSide() == 1 ? "EAST" : "WEST").toString();
    }
}
