package app.layout.orthogonal.sweep;

import app.graph.Node;
import app.sweep.PortSide;

/**
 * A link the scaling compactor adds between two port nodes of a box (see
 * {@link app.sweep.LayoutContext#addLink}): the two nodes, two whole numbers and the side the link
 * is for. Nothing reads a link's parts yet.
 */
public class PortLink {
    private final Node source;
    private final Node target;
    private final int distance;
    private final int weight;
    private final PortSide side;

    public PortLink(Node source, Node target, int distance, int weight, PortSide side) {
        this.source = source;
        this.target = target;
        this.distance = distance;
        this.weight = weight;
        this.side = side;
    }
}
