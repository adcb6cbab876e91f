package app.layout.tree;

import app.graph.Node;

/**
 * Places the children's subtrees in a row below the root (in the frame of its matrix), their
 * bounds side by side, the root aligned to the row by the placement chosen, and routes the arcs
 * orthogonally through a bus halfway between the root and the row.
 */
public class OrthogonalRouter extends LayoutFlags {
    private PlacementStrategy placement = PlacementStrategy.ALIGN_CENTER;
    private double distance = 20;

    public OrthogonalRouter() {
        this(Matrix2D.IDENTITY);
    }

    public OrthogonalRouter(Matrix2D transform) {
        super(transform);
    }

    public PlacementStrategy getPlacement() {
        return placement;
    }

    /**
     * How the root stands to the row of its children.
     */
    public void setPlacement(PlacementStrategy placement) {
        if (placement == null)
            throw new IllegalArgumentException("placement must not be null");
        this.placement = placement;
    }

    /**
     * The same as {@link #setPlacement}.
     */
    public void setAlignment(PlacementStrategy placement) {
        setPlacement(placement);
    }

    public double getDistance() {
        return distance;
    }

    /**
     * The distance between the root and its children in the frame.
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    protected byte sideOf(Node n) {
        return 0;
    }

    protected SubtreeResult placeNode(Node u, byte parentSide) {
        return placeBelow(u, parentSide, false, distance, 0, placement, true);
    }
}
