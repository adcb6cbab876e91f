package app.layout.tree;

import app.graph.Node;
import app.layout2.LayoutGraph;

/**
 * Turns a whole subtree: the strategy gives itself to every node below the node it is set for,
 * and each of them places its children's subtrees side by side against their outline below it
 * in the frame of the matrix, centered under it.
 */
public class ViewTransform extends LayoutFlags {
    private double distance = 20;

    public ViewTransform(Matrix2D transform) {
        super(transform);
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public LayoutStage createChildPlacer(BaseTreeLayouter layouter, LayoutGraph graph, Node root) {
        return new RootChildVisitor(this, root);
    }

    protected byte sideOf(Node n) {
        return 0;
    }

    protected SubtreeResult placeNode(Node u, byte parentSide) {
        return placeBelow(u, parentSide, true, distance, 0, PlacementStrategy.ALIGN_CENTER, true);
    }
}
