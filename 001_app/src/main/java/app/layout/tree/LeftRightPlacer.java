package app.layout.tree;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Node;
import app.layout2.LayoutGraph;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.HashSet;

/**
 * Places each child subtree of a node to the left or right of the parent, alternating sides by
 * default, with the last child placed below when alternation is on.
 */
public class LeftRightPlacer extends LayoutFlags {

    private boolean alternate = true;
    private double nodeDistance = 20;
    private double branchSpacing = 20;
    private double subtreeOffset = 0;
    private double extraSpacing = 0;
    private boolean flipped;
    private int branchCount = 1;
    private HashSet branchNodes;

    /**
     * Key of an optional per-node boolean provider; when present and the placer is not flipped, it
     * decides the side of each child instead of strict alternation.
     */
    public static final Object LEFT_RIGHT_DP_KEY = "y.layout.tree.LeftRightPlacer.LEFT_RIGHT_DPKEY";

    /** where a child stands: below the bus, left or right of it */
    private static final byte BELOW = 0;
    private static final byte LEFT = 1;
    private static final byte RIGHT = 3;

    public LeftRightPlacer(){
        this(Matrix2D.IDENTITY);
    }

    public LeftRightPlacer(Matrix2D transform){
        super(transform);
    }

    public double getNodeDistance(){
        return nodeDistance;
    }

    public void setNodeDistance(double dist){
        if(dist < 0){
            throw new IllegalArgumentException();
        }
        nodeDistance = dist;
    }

    public double getBranchSpacing(){
        return branchSpacing;
    }

    public void setBranchSpacing(double sp){
        if(sp < 0){
            throw new IllegalArgumentException();
        }
        branchSpacing = sp;
    }

    /**
     * Sets one value for the base spacing, the vertical node distance and the horizontal branch
     * spacing together; either setter throws on a negative value.
     */
    public void setSpacing(double nodeSpacing){
        super.setSpacing(nodeSpacing);
        setNodeDistance(nodeSpacing);
        setBranchSpacing(nodeSpacing);
    }

    public int getBranchCount(){
        return branchCount;
    }

    /**
     * Any count below 1 is rejected. A node is split into branches only when the smaller of this
     * count and its out-degree exceeds 1.
     */
    public void setBranchCount(int count){
        if(count < 1){
            throw new IllegalArgumentException("Branch count must not be smaller than 1.");
        }
        branchCount = count;
    }

    void setSubtreeOffset(double offset){
        subtreeOffset = offset;
    }

    void setExtraSpacing(double spacing){
        extraSpacing = spacing;
    }

    /**
     * The side of the child: with alternation on, the last child stands below the bus; the others
     * alternate from the left, or follow the per-node provider (true for left) when there is one
     * and the placer is not flipped. Flipped, every child goes to the right.
     */
    private byte branchType(Node child) {
        Node parent = child.getFirstIn().getSource();
        if (branchNodes != null && branchNodes.contains(parent))
            return BELOW;
        final Attributes pdp = layoutContext.getAttribute(LEFT_RIGHT_DP_KEY);
        int index = 0;
        boolean isLeft = !flipped;
        for (Arc out = parent.getFirstOut(); out != null; out = out.nextOut(), index++) {
            Node target = out.getTarget();
            // Provider values are ignored when flipped, which keeps every child on one side.
            if (pdp != null && !flipped)
                isLeft = pdp.getBool(target);
            if (target == child) {
                if (alternate && index == parent.getOutDegree() - 1)
                    return BELOW;
                return isLeft ? LEFT : RIGHT;
            }
            isLeft = !flipped && !isLeft;
        }
        throw new IllegalArgumentException("not a child: " + child);
    }

    /**
     * A child left of the bus is reached from its right side, one right of it from its left side,
     * one below from above.
     */
    protected byte sideOf(Node n) {
        switch (branchType(n)) {
        case LEFT:
            return 1;
        case RIGHT:
            return 3;
        default:
            return 0;
        }
    }

    /**
     * The children hang off a bus that runs down from the middle of the root: those on the left
     * with their right sides the branch spacing left of the bus, those on the right the same on the
     * other side, each the node distance below the one before on its side, and the last child,
     * with alternation on, below all of them, centered on the bus. A branch node's children (one
     * dummy node per branch) stand side by side instead.
     */
    protected SubtreeResult placeNode(Node root, byte parentSide) {
        SubtreeResult rootShape = sourceRoute(root);
        if (root.getOutDegree() == 0) {
            return connect(root, rootShape, parentSide);
        }
        Rectangle2D rootBox = rootShape.getNodeBounds();
        double busX = rootBox.getCenterX();
        double top = rootBox.getMaxY() + nodeDistance;
        if (branchNodes != null && branchNodes.contains(root))
            return placeBranches(root, rootShape, parentSide, top);
        double gap = Math.max(branchSpacing, subtreeOffset) + extraSpacing;
        double leftY = top, rightY = top;
        List below = new ArrayList();
        for (Arc out = root.getFirstOut(); out != null; out = out.nextOut()) {
            SubtreeResult st = registerRoute(out.getTarget());
            Rectangle2D b = st.getBounds();
            byte type = branchType(out.getTarget());
            List bends = new ArrayList();
            if (type == LEFT) {
                st.move(busX - gap - b.getMaxX(), leftY - b.getMinY());
                leftY = st.getMaxY() + nodeDistance;
                bends.add(new Distance(busX, st.getConnectorY()));
            } else if (type == RIGHT) {
                st.move(busX + gap - b.getMinX(), rightY - b.getMinY());
                rightY = st.getMaxY() + nodeDistance;
                bends.add(new Distance(busX, st.getConnectorY()));
            } else {
                below.add(out);
                continue;
            }
            st.routeIn(out, bends);
            rootShape.mergeWith(st);
        }
        for (int i = 0; i < below.size(); i++) {
            Arc out = (Arc) below.get(i);
            SubtreeResult st = registerRoute(out.getTarget());
            double y = Math.max(leftY, rightY);
            st.move(busX - st.getConnectorX(), y - st.getMinY());
            leftY = rightY = st.getMaxY() + nodeDistance;
            st.routeIn(out, new ArrayList());
            rootShape.mergeWith(st);
        }
        return connect(root, rootShape, parentSide);
    }

    /**
     * The branches side by side below the root, the branch spacing apart, the root over their
     * middle; each arc runs down from the root to the line between and along it to its branch.
     */
    private SubtreeResult placeBranches(Node root, SubtreeResult rootShape, byte parentSide, double top) {
        double x = 0, left = Double.MAX_VALUE, right = -Double.MAX_VALUE;
        List shapes = new ArrayList();
        for (Arc out = root.getFirstOut(); out != null; out = out.nextOut()) {
            SubtreeResult st = registerRoute(out.getTarget());
            st.move(x - st.getMinX(), top - st.getMinY());
            x = st.getMaxX() + branchSpacing;
            left = Math.min(left, st.getMinX());
            right = Math.max(right, st.getMaxX());
            shapes.add(st);
        }
        Rectangle2D rootBox = rootShape.getNodeBounds();
        rootShape.move((left + right) / 2 - rootBox.getCenterX(), 0);
        double midY = top - nodeDistance / 2;
        double sx = rootShape.getNodeBounds().getCenterX();
        int i = 0;
        for (Arc out = root.getFirstOut(); out != null; out = out.nextOut(), i++) {
            SubtreeResult st = (SubtreeResult) shapes.get(i);
            List bends = new ArrayList();
            bends.add(new Distance(sx, midY));
            bends.add(new Distance(st.getConnectorX(), midY));
            st.routeIn(out, bends);
            rootShape.mergeWith(st);
        }
        return connect(root, rootShape, parentSide);
    }

    /**
     * Leads the root's connector to the side its parent reaches it from.
     */
    private SubtreeResult connect(Node root, SubtreeResult shape, byte parentSide) {
        if (root.getInDegree() > 0 && parentSide >= 0)
            DefaultPlacer.leadTo(shape.getPlacement(), layoutContext, root, shape.toDrawing(parentSide), nodeDistance / 2);
        return shape;
    }

    public boolean getAlternate(){
        return alternate;
    }

    public void setAlternate(boolean alternate){
        this.alternate = alternate;
    }

    public Comparator getComparator(){
        return new TransformedAngleComparator(this);
    }

    /**
     * With more than one branch (the smaller of the branch count and the node's out-degree), the
     * node's children are dealt round robin to one new node per branch, each placed as a column of
     * its own; otherwise no child placer.
     */
    public LayoutStage createChildPlacer(BaseTreeLayouter stage, LayoutGraph input, Node root){
        if(branchNodes == null)
            branchNodes = new HashSet();
        else if(branchNodes.contains(root))
            return null;

        int n = Math.min(getBranchCount(), root.getOutDegree());

        if(n > 1){
            branchNodes.add(root);

            return new GroupAssigner(this, input, root, n, stage);
        }

        return null;
    }

    void setFlipped(boolean f){
        flipped = f;
    }

    boolean isFlipped(){
        return flipped;
    }

        /**
         * Gives classes in the same package access to the shared branch node set; the set may be
         * null until createChildPlacer first runs.
         */
        static HashSet getBranchNodes(LeftRightPlacer placer) {
        return placer.branchNodes;
    }

    static HashSet setBranchNodes(LeftRightPlacer placer, HashSet nodes) {
        placer.branchNodes = nodes;
        return nodes;
    }

}
