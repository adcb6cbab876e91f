/*
 * Keeps one group of layout-graph nodes together for the layouter. It holds the node bundle, a
 * membership set, edge lists split into left, right and inner, extra nodes, a dirty flag and a
 * sorted view, all filled in by callers. Bounds come by one of two routes. A bounded group reads
 * its first node's box from the graph on every getBounds call. An unbounded one keeps a box built
 * from all nodes in the constructor and shifted by translate, and setCenter chooses between the
 * two routes the same way.
 */
package mirira;

import app.geom.Distance;
import app.geom.Rect;
import app.graph.Arc;
import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;

class ClusterGroup {
    private final LayoutGraph graph;
    private final Bundle nodes;
    private final Node first;
    private final boolean bounded;
    private final boolean fullyBounded;
    private NodeList leftEdges;
    private Bundle extraNodes;
    private NodeList rightEdges;
    private NodeList innerEdges;
    private boolean dirty;
    private Set nodeSet;
    private SortedSet sortedNodes;
    private Rectangle2D bounds;

    ClusterGroup(Bundle nodes, boolean bounded, boolean reshaped, LayoutGraph g) {
        this.nodes = nodes;
        // contains answers from this set, which is copied from the bundle here, so nodes added to
        // the bundle later are not seen by it.
        this.nodeSet = new HashSet(nodes);
        this.bounded = bounded;
        // Fully bounded needs both flags; a reshaped but unbounded group counts as neither.
        this.fullyBounded = bounded && reshaped;
        this.graph = g;
        this.extraNodes = new Bundle();
        this.leftEdges = new NodeList();
        this.rightEdges = new NodeList();
        this.innerEdges = new NodeList();
        this.first = nodes.getFirst();
        this.initBounds();
    }

    public boolean isFullyBounded() {
        return this.fullyBounded;
    }

    public boolean isBounded() {
        return this.bounded;
    }

    public boolean contains(Node n) {
        return this.nodeSet.contains(n);
    }

    public NodeIterator newNodeCursor() {
        return this.nodes.newCursor();
    }

    public Bundle getNodes() {
        return this.nodes;
    }

    public Distance getCenter() {
        Rectangle2D bnds = this.getBounds();
        return new Distance(bnds.getCenterX(), bnds.getCenterY());
    }

    public Node getFirst() {
        return this.first;
    }

    public Bundle getExtraNodes() {
        return this.extraNodes;
    }

    void addExtraNode(Node n) {
        this.extraNodes.add(n);
    }

    public boolean isDirty() {
        return this.dirty;
    }

    void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public NodeList getLeftEdges() {
        return this.leftEdges;
    }

    void addLeftEdge(Arc e) {
        this.leftEdges.add(e);
    }

    public NodeList getRightEdges() {
        return this.rightEdges;
    }

    void addRightEdge(Arc e) {
        this.rightEdges.add(e);
    }

    public NodeList getInnerEdges() {
        return this.innerEdges;
    }

    void addInnerEdge(Arc e) {
        this.innerEdges.add(e);
    }

    public int size() {
        return this.nodes.size();
    }

    public SortedSet getSortedNodes() {
        return this.sortedNodes;
    }

    void setSortedNodes(SortedSet nodes) {
        this.sortedNodes = nodes;
    }

    public Rectangle2D getBounds() {
        if (this.bounded) {
            // The cached value is overwritten on each call, so for a bounded group a move of the
            // first node in the graph shows up here without calling initBounds.
            this.bounds = toRectangle2D(this.graph.getNodeBounds(this.first));
        }

        return this.bounds;
    }

    private static Rectangle2D toRectangle2D(Rect bnds) {
        return new Rectangle2D.Double(bnds.x, bnds.y, bnds.width, bnds.height);
    }

    void initBounds() {
        this.bounds = LayoutUtil.boundsOf(this.graph, this.newNodeCursor());
    }

    void translate(double dx, double dy) {
        LayoutUtil.translate(this.graph, this.newNodeCursor(), dx, dy);
        // The cached box moves by the same delta instead of being recomputed: (0,0,40,20) with
        // dx=5 and dy=-3 becomes (5,-3,40,20).
        Rectangle2D bnds = this.bounds;
        this.bounds = new Rectangle2D.Double(bnds.getX() + dx, bnds.getY() + dy, bnds.getWidth(), bnds.getHeight());
    }

    void setCenter(Distance origin) {
        if (this.isBounded()) {
            this.graph.setNodeCenter(this.getFirst(), origin);
        } else {
            Rectangle2D bnds = this.getBounds();
            // Moves every node by the gap from the current center: a center of (10,20) and an
            // origin of (15,15) give translate(5,-5).
            this.translate(origin.x - bnds.getCenterX(), origin.y - bnds.getCenterY());
        }

    }
}
