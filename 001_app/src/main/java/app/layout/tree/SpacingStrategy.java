package app.layout.tree;

import app.graph.Node;

/**
 * Places the children's subtrees below the root on two lines, every second child on the lower
 * line, so that neighbours may pass each other; each subtree stands against the outline of the
 * ones before it, the spacing apart, the root centered over them, the arcs orthogonal.
 */
public class SpacingStrategy extends LayoutFlags {
    private double distance = 20;

    public SpacingStrategy() {
        this(Matrix2D.IDENTITY);
    }

    public SpacingStrategy(Matrix2D transform) {
        super(transform);
    }

    public double getDistance() {
        return distance;
    }

    /**
     * The distance between the root and the upper line, and between the lines.
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    protected byte sideOf(Node n) {
        return 0;
    }

    protected SubtreeResult placeNode(Node u, byte parentSide) {
        // the lower line starts below the tallest root node of the upper one
        double tallest = 0;
        for (app.graph.Arc a = u.getFirstOut(); a != null; a = a.nextOut())
            tallest = Math.max(tallest, sourceRoute(a.getTarget()).getNodeBounds().getHeight());
        return placeBelow(u, parentSide, true, distance, tallest + distance, PlacementStrategy.ALIGN_CENTER, true);
    }
}
