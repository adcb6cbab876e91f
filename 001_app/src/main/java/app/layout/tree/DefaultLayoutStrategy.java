package app.layout.tree;

import app.graph.Node;

/**
 * The plain strategy of the tree configurations: the children's subtrees side by side below the
 * root, each against the outline of the ones before it, the root centered over them, the arcs
 * orthogonal through a bus halfway down.
 */
public class DefaultLayoutStrategy extends LayoutFlags {
    private double distance = 20;

    public DefaultLayoutStrategy() {
        super(Matrix2D.IDENTITY);
    }

    public double getDistance() {
        return distance;
    }

    /**
     * The vertical distance between the root and its children.
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    protected byte sideOf(Node n) {
        return 0;
    }

    protected SubtreeResult placeNode(Node u, byte parentSide) {
        return placeBelow(u, parentSide, true, distance, 0, PlacementStrategy.ALIGN_CENTER, true);
    }
}
