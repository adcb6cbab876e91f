package graph.layout.labels;

import java.awt.geom.Rectangle2D;

import app.config.ConstraintWrapper;
import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;
import app.layout2.MultiStageLayouter;
import app.partition.CursorFactory;
import app.geom.Distance;
import app.geom.Geometry;

/**
 * Places all nodes of a graph on a single circle. The order of the nodes on the
 * circle is given by a sequencer; the radius is either fixed or computed from
 * the sizes of the nodes.
 */

public class Flags extends MultiStageLayouter {

    /** Debug output of the ring layouts' stages. */
    static boolean DEBUG;
    /** While set, the bundle layouts stop before their next node. */
    static boolean ABORT;
    
    /**
     * Set by prepareGraph. layoutRing fills it from the first node's graph if it is still null.
     */
    private LayoutGraph graph;
    private CursorFactory sequencer;
    private double fixedRadius;
    private int minNodeDistance;
    private boolean useMinRadius;
    private double layoutRadius;
    private double minRadius;
    private double maxSubtreeRadius;
    private double[] subtreeRadii;
    private double totalWidth;
    
    LayoutGraph getGraph() {
        
        return graph;
    }
    
    double getMaxSubtreeRadius() {
        
        return maxSubtreeRadius;
    }
    
    double getTotalWidth() {
        
        return totalWidth;
    }
    
    private boolean fixedRadiusMode = false;
    
    Bundle getRootNodeList() {
        
        return rootNodeList;
    }
    
    void setRootNodeList(Bundle rootNodeList) {
        
        this.rootNodeList = rootNodeList;
    }
    
    private double rootAngle = 0.0;
    
    private boolean sequencerSet = false;
    
    private CursorFactory cachedSequencer;
    
    public double getStartAngle() {
        
        return startAngle;
    }
    
    public void setStartAngle(double startAngle) {
        
        this.startAngle = startAngle;
    }
    
    private double startAngle = 0.0;
    
    double getRootAngle() {
        
        return rootAngle;
    }
    
    void setRootAngle(double rootAngle) {
        
        this.rootAngle = rootAngle;
    }
    
    public boolean isFixedRadiusMode() {
        
        return fixedRadiusMode;
    }
    
    public void setFixedRadiusMode(boolean fixedRadiusMode) {
        
        this.fixedRadiusMode = fixedRadiusMode;
        // Clearing the cache makes getSequencer build a new default that matches this mode.
        cachedSequencer = null;
    }
    
    private Bundle rootNodeList;
    
    boolean isRadialOrder() {
        
        return radialOrder;
    }
    
    void setRadialOrder(boolean radialOrder) {
        
        this.radialOrder = radialOrder;
        cachedSequencer = null;
    }
    
    private boolean radialOrder = false;
    
    /**
     * Creates a new instance with default settings.
     */

	public Flags() {
        
        // Defaults: fixed radius 200, node distance 30, radius computed from node sizes with a
        // lower bound of 5.
        fixedRadius = 200.0;
        minNodeDistance = 30;
        useMinRadius = true;
        minRadius = 5.0;
    }
    
    /**
     * Sets the minimum distance between two nodes. This value is added to the space
     * each node takes on the circle. The default value is <i>30</i>.
     * @param minDist the minimum distance of two nodes
     * @exception IllegalArgumentException if minDist is negative
     * @see #getMinNodeDistance
     */

    public void setMinNodeDistance(int minDist) {
        
        if(minDist < 0)
            throw new IllegalArgumentException("Negative minimum node distance: " + minDist);
        
        minNodeDistance = minDist;
    }
    
    /**
     * Returns the minimum distance of two nodes. For detailed information see the
     * setMinNodeDistance(int) method.
     *
     * @return the minimum distance between two nodes
     */

    public int getMinNodeDistance() {
    
        return  minNodeDistance;
    }
    
    /**
     * Sets the radius of the circle that is used when the radius is not computed
     * from the node sizes (default: 200).
     *
     * @param radius the fixed radius
     * @exception IllegalArgumentException if the given radius is negative
     * @see #getFixedRadius
     * @see #setUseMinRadius
     */

    public void setFixedRadius(double radius) {
        
        if(radius < 0.0)
            throw new IllegalArgumentException("Negative fixed radius: " + radius);
        
        fixedRadius = radius;
    }
    
    /**
     * Returns the fixed radius. For detailed information see the
     * setFixedRadius(double) method.
     *
     * @return the fixed radius
     */

    public double getFixedRadius() {
    
        return  fixedRadius;
    }
    
    /**
     * Sets the lower bound for the maximum node size that is used when the radius is
     * computed from the node sizes (default: 5.0).
     * @param radius the minimum radius
     * @exception IllegalArgumentException if the given radius is negative
     * @see #getMinRadius
     * @see #setUseMinRadius
     */

    public void setMinRadius(double radius) {
        
        if(radius < 0.0)
            throw new IllegalArgumentException("Negative minimum radius: " + radius);
        
        this.minRadius = radius;
    }
    
    /**
     * Returns the minimum radius. For detailed information see the setMinRadius(double) method.
     *
     * @return minRadius minimum radius
     * @see #setMinRadius
     * @see #setUseMinRadius
     */

    public double getMinRadius() {
       
        return  minRadius;
    }
    
    /**
     * Sets whether the radius of the circle is computed from the node sizes and
     * the minimum node distance. If not, the fixed radius is used.
     * @param flag the boolean value, which either turns the setting on or off
     * @see #isUseMinRadius
     * @see #getMinRadius
     */

    public void setUseMinRadius(boolean flag) {
    
        useMinRadius = flag;
    }
    
    /**
     * Returns whether the radius is computed from the node sizes. For detailed information
     * about this setting see the setUseMinRadius(boolean) method.
     *
     * @return the current setting
     * @see #setUseMinRadius
     */

    public boolean isUseMinRadius() {
        
        return useMinRadius;
    }
    
    /**
     * Sets the sequencer that orders the nodes around the circle. Passing null
     * restores the default sequencer.
     * @param sequencer the sequencer used to order the nodes
     * @see #getSequencer
     */

    public void setSequencer(CursorFactory sequencer) {
       
        // Passing null only clears sequencerSet. The previous user sequencer stays in the field
        // but is no longer returned.
        try {
        
            if(sequencer == null) {
                
                sequencerSet = false;
                cachedSequencer = null;
                return;
            }
            
            this.sequencer = sequencer;
            sequencerSet = true;
        } catch(IllegalArgumentException e) { throw e; }
    }
    
    /**
     * Returns the sequencer set by the user, or otherwise a default sequencer that
     * depends on the current settings.
     *
     * @return the current sequencer used to order the nodes
     * @see #setSequencer
     */

    public CursorFactory getSequencer() {
        
        try {
        
            // A user sequencer always takes precedence over the cached default.
            if(sequencerSet)
                return sequencer;
            
            if(cachedSequencer == null) {
                
                // Radial order wins over fixed radius mode. The NodeGrouper takes the graph
                // current at this moment and stays cached until a setting change clears it.
                if(radialOrder) {
                    
                    cachedSequencer = new NodeGrouper(graph, (byte) 1);
                    return cachedSequencer;
                }
                
                else if(fixedRadiusMode)
                    cachedSequencer = new NodeAngleSequencer(this);
                else
                    cachedSequencer = new EdgeRouter();
            }
            
            return cachedSequencer;
        } catch(IllegalArgumentException e) { throw e; }
    }
    
    /**
     * Returns the radius of the circle computed by the last layout.
     *
     * @return the radius of the circle
     */
    
    public double getLayoutRadius() {
        
        return layoutRadius;
    }

    public void setHasOrientationStage(boolean flag) {
        
        super.setHasOrientationStage(flag);
    }
    
    public void setHasPreLayoutStage(boolean flag) {
        
        super.setHasPreLayoutStage(flag);
    }
    
    public boolean needsPreparation(LayoutGraph g) {
        
        // Preparation runs for every non-null graph.
        return g != null;
    }

	public void prepareGraph(LayoutGraph g) {
        
        this.graph = g;
        LayoutUtil.clearBends(g);
        
        // Fetched after this.graph is set, so a newly built NodeGrouper gets the current graph.
        CursorFactory factory = getSequencer();
        
        // check whether a center point is needed for the sequencer
        if(!sequencerSet && fixedRadiusMode && !radialOrder) {
            
            // The pivot is the center of the bounding box of all nodes.
            Rectangle2D bounds = LayoutUtil.boundsOf(g, g.nodeCursor());
            ((NodeAngleSequencer) factory).setPivot(new Distance(bounds.getCenterX(), bounds.getCenterY()));
        }
        
        // seq is traversed several times. Each of the computations below calls rewind first.
        NodeIterator seq = factory.createCursor(g);
        setRootNodeList(new Bundle(seq));
        
        // either compute the radius from the node sizes or use the fixed radius
        if(isUseMinRadius()) {
            
            // This fills maxSubtreeRadius before it is clamped. layoutWeightedRing recomputes the
            // widths itself.
            computeSubtreeRadii(seq);
            
            if(maxSubtreeRadius < minRadius)
                maxSubtreeRadius = minRadius;
            
            // maxSubtreeRadius serves only as the lower bound of the ring radius here.
            layoutRadius = layoutWeightedRing(seq, maxSubtreeRadius);
        } else {
            
            layoutRadius = fixedRadius;
            // layoutRing ignores its radius argument and places nodes at fixedRadius.
            layoutRing(seq, 0.0);
        }
    }

	/**
	 * A null sequencer falls back to the default. A NodeGrouper supplies its cluster ids; any
	 * other sequencer puts all nodes into cluster 0.
	 */
	void layoutWith(CursorFactory sequencer, double zeroRadius) {
        
        if(sequencer == null)
            sequencer = getSequencer();
        
        ParameterSetFactory layouter;
        
        if(sequencer instanceof NodeGrouper) {

            NodeGrouper grouper = (NodeGrouper) sequencer;
            layouter = new ParameterSetFactory(zeroRadius, grouper.createCursor(graph),
                    NodeGrouper.clusterIdsOf(grouper));
            
            layouter.doLayout(graph);
        } else {
            
            layouter = new ParameterSetFactory(zeroRadius, sequencer.createCursor(graph),
                ConstraintWrapper.of(new Integer(0)));
            layouter.doLayout(graph);
        }
    }
    
    /**
     * Each node gets the angular share 2π·subtreeRadii[i]/totalWidth, since beta/fillRatio =
     * 2π/totalWidth. Example: widths 30 and 90 get π/2 and 3π/2. The ring radius makes the
     * circumference equal totalWidth (120 → about 19.1), raised to minRadius if smaller.
     */
    double layoutWeightedRing(NodeIterator iter, double minRadius) {
        
        // With an empty sequence, angle is infinite and fillRatio is NaN. The loop does not run
        // and minRadius is returned.
        int c = iter.size();
        double angle = 360.0 / c;
        double beta = Geometry.toRadians(angle);
        computeSubtreeRadii(iter);
        double fillRatio = totalWidth / c;
        double innerRadius = totalWidth / (2 * Math.PI);
        
        if(innerRadius < minRadius)
            innerRadius = minRadius;
        
        iter.rewind();
        // startAngle goes straight into cos and sin, so it is taken in radians.
        double alpha = startAngle;
        
        // Moves back by half the first share so that the first node's center lands exactly on
        // startAngle.
        if(subtreeRadii.length > 0)
            alpha -= ((beta / fillRatio) * subtreeRadii[0]) / 2.0;
        
        for(int i=0;i < c;i++, iter.next()) {
            
            double gamma = (beta / fillRatio) * subtreeRadii[i];
            double halfGamma = gamma / 2.0;
            // Half the share is added before placing and half after, so each node sits in the
            // middle of its own share.
            alpha += halfGamma;
            double x = Math.cos(alpha) * innerRadius;
            double y = Math.sin(alpha) * innerRadius;
            alpha += halfGamma;
            // Centers are placed around the origin (0, 0).
            graph.setNodeCenterXY(iter.getFirst(), x, y);
        }
        
        return innerRadius;
    }
    
    /**
     * Places the nodes evenly on a ring with the fixed radius.
     */
    
    void layoutRing(NodeIterator iter, double radius) {
        
        double alpha = startAngle;
        // Even spacing, e.g. 4 nodes lie π/2 apart. With an empty iterator the step is infinite,
        // but the loop does not run.
        double delta = Geometry.toRadians(360.0 / iter.size());
        iter.rewind();
        
        for(;iter.hasNext();iter.next()) {
            
            double x = Math.cos(alpha) * fixedRadius;
            double y = Math.sin(alpha) * fixedRadius;
            
            if(graph == null)
                graph = (LayoutGraph) iter.getFirst().getGraph();
            
            graph.setNodeCenterXY(iter.getFirst(), x, y);
            alpha += delta;
        }
    }
    
    /**
     * Returns the length of the diagonal of the given node.
     */
    
    double nodeRadius(Node n) {
        
        double w = graph.getNodeWidth(n);
        double h = graph.getNodeHeight(n);
        // This is the full diagonal, not half of it: a 30×40 node gives 50.
        return Math.sqrt((w * w) + (h * h));
    }
    
    /**
     * Computes the space each node of the given sequence takes on the ring,
     * their sum and the largest node size.
     */
    
    void computeSubtreeRadii(NodeIterator iter) {
        
        totalWidth = 0.0;
        subtreeRadii = new double[iter.size()];
        maxSubtreeRadius = 0.0;
        iter.rewind();
        
        for(int i=0;i < subtreeRadii.length;i++, iter.next()) {
            
            double radius = nodeRadius(iter.getFirst());
            // A node's share of the ring is its diagonal plus minNodeDistance, e.g. 50 + 30 = 80.
            subtreeRadii[i] = radius + minNodeDistance;
            // The maximum tracks the diagonal alone, without the node distance.
            maxSubtreeRadius = Math.max(maxSubtreeRadius, radius);
            totalWidth += subtreeRadii[i];
        }
    }
    
	/**
	 * Static accessor used by NodeAngleSequencer to read the root angle.
	 */
	static double getRootAngle(Flags token) {
       
        return  token.rootAngle;
    }
}
