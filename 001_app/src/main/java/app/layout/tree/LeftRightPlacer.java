package app.layout.tree;

import app.geom.Distance;
import app.geom.Interval;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Node;
import app.graph.NodeMap;
import app.layout2.LayoutGraph;
import app.layout2.PortConstraint;
import java.util.Comparator;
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

    private static final double unitValue = 1;

    /**
     * Key of an optional per-node boolean provider; when present and the placer is not flipped, it
     * decides the side of each child instead of strict alternation.
     */
    public static final Object LEFT_RIGHT_DP_KEY = "y.layout.tree.LeftRightPlacer.LEFT_RIGHT_DPKEY";

    public LeftRightPlacer(){
        this(SiblingComparator.DEFAULT_ORDER);
    }

    public LeftRightPlacer(SiblingComparator c){
        super(c);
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
     * Lays out every child of the root and stores its subtree in the given map. The graph
     * reference is cleared in the finally block even if a child fails, so no stale graph is kept.
     */
    public void applyLayout(Node root, final NodeMap affectedNodeDP) {
        layoutGraph = (LayoutGraph)(root.getGraph());
        try{
            // With a root of out-degree 0 this is -1, so no index matches it and the loop body
            // never runs anyway.
            int outDegreeM1 = root.getOutDegree() - 1;
            int index = 0;
            // When flipped, isLeft starts false and stays false, so every child goes to branch
            // type 3.
            boolean isLeft = !flipped;

            final Attributes pdp = layoutGraph.getDataProvider(LEFT_RIGHT_DP_KEY);
            Subtree st;
            for(Arc out = root.getFirstOut(); out != null; out=out.getNextArc()){
                Node target = out.getTarget();

                // Provider values are ignored when flipped, which keeps every child on one side.
                if((pdp != null) && !flipped){
                    isLeft = pdp.getBool(target);
                }

                // 0: last child when alternating, 1: left side, 3: right side
                int child;
                // With alternation on, the last outgoing arc always gets type 0, whatever side the
                // provider gives it.
                if(alternate && (index == outDegreeM1)){
                    child = 0;
                }else if(isLeft){
                    child = 1;
                }else{
                    child = 3;
                }
                // Toggles the side for the next child; when flipped the result is always false.
                isLeft = !flipped && !isLeft;

                st = layoutNode(target, (byte)child);
                affectedNodeDP.set(target, st);
                ++index;
            }
        } finally {
            layoutGraph = null;
        }
    }

    /**
     * Branch types are chosen in applyLayout and passed directly to layoutNode, so this hook must
     * not be reached.
     */
    protected byte computeBranchType(final Node root){
        throw new IllegalStateException("Should not be called");
    }


    /**
     * Builds the subtree for one node from its already laid out children. Nodes recorded as branch
     * nodes take a separate stacking path.
     */
    protected Subtree layoutNode(Node root,byte branchType) {
                            if(branchNodes != null && branchNodes.contains(root)){
            return layoutBranchNodes(root, branchType);
        }

        Subtree subtree = createSubtree(root);
        Subtree outerContour = createSubtree(root);
        // A leaf gets its ports assigned on the first subtree but returns the second, untouched
        // one.
        if(root.getOutDegree() == 0){
            assignPorts(root, branchType, subtree);
            return outerContour;
        }
        // True when the node's first incoming arc index is in branchNodes; the first child on each
        // side then gets roughly half the branch spacing.
        boolean labelBranching = (root.getDegree() > 0) && (branchNodes != null) && branchNodes.contains(root.getFirstIn().getIndex());

        Arc firstOut = root.getFirstOut();
        if(firstOut == null){
            return subtree;
        }

        Interval leftInterval , rightInterval;
        Interval leftHull, rightHull;

        double lowest = Double.POSITIVE_INFINITY;
        double highest = Double.NEGATIVE_INFINITY;
        double outerLeftBoundary = Double.POSITIVE_INFINITY;
        double outerRightBoundary = Double.NEGATIVE_INFINITY;
        // Scans all outgoing arcs once for the smallest lower value and the smallest and largest
        // upper value, which give the outer extent set at the end.
        for(Arc out = firstOut; out != null; out=out.getNextArc()){
            Distance r = arcDistance(out);

            if(lowest > r.lower())
                lowest = r.lower();
            if(outerLeftBoundary > r.upper())
                outerLeftBoundary = r.upper();
            if(outerRightBoundary < r.upper())
                outerRightBoundary = r.upper();
        }
        double offset = 0;
        // Only the part of the subtree offset beyond the branch spacing is added, so the offset
        // never shrinks a gap below the branch spacing.
        if(subtreeOffset > branchSpacing){
            offset = subtreeOffset - branchSpacing;
        }

        leftInterval = new Interval(-Double.MAX_VALUE, Double.MAX_VALUE, outerContour.getWidth()+offset);
        rightInterval = new Interval(-Double.MAX_VALUE, Double.MAX_VALUE, outerContour.getWidth()+offset);
        leftHull = new Interval(-Double.MAX_VALUE, Double.MAX_VALUE, outerLeftBoundary);
        rightHull = new Interval(-Double.MAX_VALUE, Double.MAX_VALUE, outerRightBoundary);

        int outDegreeM1 = root.getOutDegree() - 1;

        int leftOffset = 0;
        int rightOffset = 0;
        boolean isLeft = true;

        double distance;
        int index = 0;
        // Children are visited in reverse arc order, so index 0 is the last arc and outDegreeM1
        // the first; the alternating bottom child is therefore the first arc here, unlike in
        // applyLayout.
        ArcIterator out = root.newReverseCursor();
        final Attributes pdp = layoutGraph.getDataProvider(LEFT_RIGHT_DP_KEY);
        for(; out.hasNext(); index++, out.advance()){
            Arc outedge =  out.edge();
            Node target = outedge.getTarget();
            // Without a provider, sides alternate starting on the left; with one, its value for
            // each child overrides the toggle.
            if(pdp != null){
                isLeft = pdp.getBool(target);
            }

            final Subtree st = subtreeOf(target);
            distance = branchSpacing;

            if(alternate && (index == outDegreeM1) && !flipped){
                // Aligns the bottom child to its arc's upper distance, measured from its current
                // offset.
                final double delta = arcDistance(outedge).upper() - st.getOffset();
                st.setOffset(delta);

                if (labelBranching)  {
                         if (index == 0) {
                            // Example: a branch spacing of 20 becomes 20 * 0.5 - 0.5 = 9.5.
                            distance = distance * 0.5 - 0.5;
                        }
                }
                Interval interval = rightInterval.range(false, false);
                interval.set(nodeDistance, nodeDistance, true);
                Interval interval2 = leftInterval.range(false, false);
                interval2.set(nodeDistance, nodeDistance, true);
                // The gap is the tighter of the two side boundaries, so the bottom child clears
                // both the left and the right contours.
                st.setGap(Math.min(st.getBoundary(0, interval2),
                                   st.getBoundary(0, interval)) - distance);
                Connection connection = connect(outedge, st);
                st.resetRange();
                connection.finish();
            }else if(isLeft && !flipped){
                Interval range = leftHull;
                st.setRange(range, Math.max(nodeDistance, extraSpacing));
                Connection connection = connect(outedge,st);
                connection.attachLeft(0);
                if  (labelBranching)   {
                        if (leftOffset == 0) {
                            distance = distance * 0.5 - 0.5;
                        }
                    }
                st.resetRange();

                final Interval uintHint = leftInterval.range(false, false);
                uintHint.set(nodeDistance, nodeDistance, true);

                st.setBounds(uintHint,distance);
                connection.finish();
                // The left contour grows with each placed left child, so later left children are
                // pushed past it.
                st.extend(leftInterval);

                isLeft = !isLeft;
                ++leftOffset;
            }else{
                Interval range = rightHull;
                st.setOppositeRange(range, Math.max(nodeDistance,extraSpacing));
                Connection connection = connect(outedge,st);
                connection.attachRight(0);
                if  (labelBranching)  {
                       if (rightOffset == 0) {
                            distance = distance * 0.5 - 0.5;
                        }
                    }
                st.resetRange();

                Interval uintHint = rightInterval.range(false, false);
                uintHint.set(nodeDistance, nodeDistance, true);

                st.setBounds(uintHint,distance);
                connection.finish();
                st.extend(rightInterval);

                isLeft = !isLeft;
                ++rightOffset;
            }

            // highest is the largest child height, not a sum; with no children it would stay at
            // negative infinity.
            highest = Math.max(highest,st.getHeight());

            subtree.add(st);
        }
        // Example: upper values from 5 to 40 and lowest 2, highest 30 give extent x 5, y 2, width
        // 35, height 28.
        subtree.setExtent(outerLeftBoundary, lowest,
                          outerRightBoundary - outerLeftBoundary, highest - lowest);

        assignPorts(root, branchType, subtree);
        return subtree;
                            }

    /**
     * Stacks all children of a branch node in one column, then routes each arc from a shared
     * bottom offset and attaches it on the right.
     */
    private Subtree layoutBranchNodes(Node root, byte branchType) {
                            Subtree subtree = createSubtree(root);
        double branchWidth = subtree.getWidth();

        // Moves the node left by its own width plus half the branch spacing and 0.5, matching the
        // halved spacing used for label branching.
        subtree.shift(-branchWidth - (branchSpacing * 0.5) - 0.5);

        Interval interval1 = new Interval(-Double.MAX_VALUE, Double.MAX_VALUE, 0);
        Interval interval2 = new Interval(-Double.MAX_VALUE, Double.MAX_VALUE, 0);

        for(ArcIterator it = root.newReverseCursor(); it.hasNext(); it.advance()){
            Arc a = it.edge();
            Node target = a.getTarget();
            Subtree st = subtreeOf(target);

            st.mergeInto(interval2);
            st.getBorder(3).setValues(0, st.getHeight(), st.getOffset());

            Interval range = interval1.range(false, false);
            range.set(SPACING, SPACING, true);

            st.setOppositeRange(range, SPACING);

            interval1.include(0, st.getHeight(), st.getOffset());
            st.alignTo(interval1);

            st.update();
        }

        // Placement has to run after every child is aligned, since it works on the accumulated
        // origins.
        PlacementStrategy.INSTANCE.place(subtree, ORIGINS, SPACING);
        subtree.update();

        interval2.reset(-Double.MAX_VALUE, Double.MAX_VALUE, 0);
        Offset bottomHull = new Offset(new Distance(0, interval2.upper()));

        for(ArcIterator it = root.newReverseCursor(); it.hasNext(); it.advance()){
            Arc a = it.edge();

            Node target = a.getTarget();
            Subtree st = subtreeOf(target);
            Connection connection = connect(a, st);
            connection.setOffset(bottomHull);

            connection.setDirection(1);
            connection.attachRight(0);
            connection.route();
        }
        subtree.applyOrigins(ORIGINS);

        assignPorts(root, branchType, subtree);

        return subtree;
    }

    private void assignPorts(Node root, byte branchType, Subtree subtree) {
                            // A root with no incoming arc needs no ports.
                            if(root.getFirstIn() == null) return;
        final PortConstraint pc = portConstraint(root);
        final NodePorts ports = createPorts(root, subtree);
        // the ports used depend on the branch type and the node's port constraint side
        switch(branchType){
            case 0:
                switch(pc.getSide()){
                    case 2:
                        ports.setBottom(0, true);
                        ports.setRight(0, true);
                        break;
                    case 4:
                        ports.setRight(0, true);
                        break;
                    case 8:
                        ports.setLeft(0, true);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch(pc.getSide()){
                    case 1:
                        ports.setTop(0, true);
                        break;
                    case 2:
                        ports.setBottom(0, true);
                        break;
                    case 8:
                        ports.setLeft(0, true);
                        ports.setTop(1, true);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch(pc.getSide()){
                    case 1:
                        ports.setTop(0, true);
                        ports.setLeft(1, true);
                        break;
                    case 2:
                        ports.setBottom(0, true);
                        ports.setRight(1, true);
                        break;
                    case 8:
                        ports.setLeft(1, true);
                        break;
                    default:
                        ports.setRight(1, true);
                        break;
                }
                break;
            case 3:
                switch(pc.getSide()){
                    case 1:
                        ports.setTop(0, true);
                        break;
                    case 2:
                        ports.setBottom(0, true);
                        break;
                    case 4:
                        ports.setRight(0, true);
                        ports.setTop(0, true);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        subtree.resetRange();
                            }

    public boolean getAlternate(){
        return alternate;
    }

    public void setAlternate(boolean alternate){
        this.alternate = alternate;
    }

    public Comparator getComparator(){
        return new BranchComparator(this);
    }

    /**
     * Returns null when the node's incoming arc index is already a branch node, or when fewer than
     * two branches would result. A root is recorded as a branch node only when a slot is created.
     */
    public LayoutStage createBranch(BaseTreeLayouter stage, LayoutGraph input, Node root){
        if(branchNodes == null)
            branchNodes = new HashSet();
        else if(root.getDegree() > 0
           && branchNodes.contains(root.getFirstIn().getIndex()))
            return null;

        int n = Math.min(getBranchCount(), root.getOutDegree());

        if(n > 1){
            branchNodes.add(root);

            return new Slot(this, input, root, n, stage);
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
         * null until createBranch first runs.
         */
        static HashSet getBranchNodes(LeftRightPlacer placer) {
        return placer.branchNodes;
    }

    static HashSet setBranchNodes(LeftRightPlacer placer, HashSet nodes) {
        placer.branchNodes = nodes;
        return nodes;
    }

}
