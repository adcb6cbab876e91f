package app.layout.tree;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeMap;
import app.layout2.LayoutGraph;

/**
 * Delegates a node's children to two strategies: the first half of the children (rounded down) to
 * the upper-left one, the others to the lower-right one. Its child placer ({@link SubtreeProxies})
 * hangs each half below a proxy of the node laid out by that strategy; the two placements are
 * joined at the node, each moved so that its proxy stands where the node does.
 */
public class SubtreeLayout extends LayoutFlags {
    /** The strategies of the left and of the right proxy. */
    final LayoutStrategy leftOffset;
    final LayoutStrategy rightOffset;

    public SubtreeLayout(Matrix2D transform, LayoutStrategy upperLeft, LayoutStrategy lowerRight) {
        super(transform);
        if (upperLeft == null || lowerRight == null)
            throw new IllegalArgumentException("Both strategies are needed");
        this.leftOffset = upperLeft;
        this.rightOffset = lowerRight;
    }

    /**
     * The children the upper-left strategy places: the first half, rounded down.
     */
    Bundle getLeftChildren(Node n, LayoutGraph graph) {
        return half(n, true);
    }

    Bundle getRightChildren(Node n, LayoutGraph graph) {
        return half(n, false);
    }

    private static Bundle half(Node n, boolean first) {
        Bundle half = new Bundle();
        int count = n.getOutDegree() / 2, i = 0;
        for (Arc a = n.getFirstOut(); a != null; a = a.nextOut(), i++)
            if (i < count == first)
                half.add(a.getTarget());
        return half;
    }

    /**
     * The proxies stand on the node: no connector is led out to them.
     */
    public void prepareNode(Node n, NodeMap map) {
        for (Arc a = n.getFirstOut(); a != null; a = a.nextOut())
            map.setInt(a.getTarget(), NodePlacement.NONE);
    }

    protected byte sideOf(Node n) {
        throw new UnsupportedOperationException("The delegates decide the sides.");
    }

    protected SubtreeResult placeNode(Node u, byte parentSide) {
        throw new UnsupportedOperationException("The delegates place the subtree.");
    }

    public NodePlacement computePlacement(Attributes nodeShapes, Attributes subtreeShapes, LayoutGraph graph, Node root, byte side) {
        NodePlacement placement = (NodePlacement) nodeShapes.get(root);
        for (Arc a = root.getFirstOut(); a != null; a = a.nextOut()) {
            Node proxy = a.getTarget();
            NodePlacement half = (NodePlacement) subtreeShapes.get(proxy);
            half.move(graph.getNodeX(root) - graph.getNodeX(proxy), graph.getNodeY(root) - graph.getNodeY(proxy));
            placement.mergeWith(half);
        }
        return placement;
    }

    public LayoutStage createChildPlacer(BaseTreeLayouter layouter, LayoutGraph graph, Node root) {
        return new SubtreeProxies(this, graph, root);
    }
}
