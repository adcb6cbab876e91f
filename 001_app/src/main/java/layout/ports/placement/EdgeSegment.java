package layout.ports.placement;

import app.graph.Arc;
import app.layout2.NodeLayout;

/**
 * A stretch of a node's side whose arcs are thick ({@link EdgeDirection#getThickness()}): an arc
 * ends no nearer to the stretch's ends than half the thickest attached arc.
 */
class EdgeSegment extends PlainSegment {
    private final NodeEdgeInfoProvider provider;

    EdgeSegment(NodeLayout box, int side, boolean reversed, NodeEdgeInfoProvider provider) {
        super(box, side, reversed);
        this.provider = provider;
    }

    private double halfThickness() {
        double t = 0;
        for (int i = 0; i < getNodes().size(); i++)
            t = Math.max(t, provider.getEdgeInfo((Arc) getNodes().get(i)).getThickness());
        return Math.min(t / 2, getLength() / 2);
    }

    public double clampStart(double position) {
        return Math.min(Math.max(position, getStart() + halfThickness()), getEnd() - halfThickness());
    }

    public double clampEnd(double position) {
        return Math.max(Math.min(position, getEnd() - halfThickness()), getStart() + halfThickness());
    }
}
