package app.layout.tree;

import app.graph.Node;
import app.layout2.LayoutGraph;

/**
 * The bus strategy: the root's arcs gather at one point below the root, from which a bus runs
 * along the row of the children; each child hangs off the bus. Children flagged in the node
 * attribute {@link #MARK_KEY} keep an arc of their own from the root.
 */
public class ListNode extends LayoutFlags {
    /** node attribute: true for the children that don't hang off the bus */
    public static final Object MARK_KEY = "app.layout.tree.ListNode.MARK_KEY";

    private final OrthogonalRouter dummy;
    private double distance = 20;

    public ListNode() {
        this(Matrix2D.IDENTITY);
    }

    public ListNode(Matrix2D transform) {
        super(transform);
        dummy = new OrthogonalRouter(transform);
        dummy.setDistance(distance);
    }

    public double getDistance() {
        return distance;
    }

    /**
     * The distance between the root, the gathering point and the row of the children.
     */
    public void setDistance(double distance) {
        this.distance = distance;
        dummy.setDistance(distance);
    }

    public void setSpacing(double spacing) {
        super.setSpacing(spacing);
        dummy.setSpacing(spacing);
    }

    /**
     * The strategy of the gathering point: the children in a row below it.
     */
    static LayoutStrategy getDummy(ListNode owner) {
        return owner.dummy;
    }

    public LayoutStage createChildPlacer(BaseTreeLayouter layouter, LayoutGraph graph, Node root) {
        return new ChildPlacer(this, graph, root);
    }

    protected byte sideOf(Node n) {
        return 0;
    }

    protected SubtreeResult placeNode(Node u, byte parentSide) {
        return placeBelow(u, parentSide, false, distance / 2, 0, PlacementStrategy.ALIGN_CENTER, true);
    }
}
