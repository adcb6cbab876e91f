package graph.layout.labels;

import app.graph.Arc;
import app.graph.Node;
import app.graph.NodeList;

/**
 * Bundles per-element information about a cluster: indices, marks,
 * values and angles, together with the resulting cluster radius.
 */

class ClusterInfo {
    private final LayoutPlan plan;
    private Node[] nodeArray;
    private Arc[] nodeList;
    private int[] indices;
    private boolean[] markArray;
    private double[] valueArray;
    private double[] angleArray;
    private double baseRadius;
    /**
     * Starts at 0 and only grows through setIndex. Lowering an index never lowers it.
     */
    private int maxIndex;
    private double clusterRadius;

    /**
     * Creates a new ClusterInfo object for the given cluster
     * and the layout plan.
     * @param c the given cluster
     * @param plan the layout plan
     */
        
    ClusterInfo(NodeList c, LayoutPlan plan) {
        
        // All arrays are parallel and sized to the cluster, indexed by position 0..size-1.
        nodeList = c.toElementArray();
        indices = new int[c.size()];
        markArray = new boolean[c.size()];
        valueArray = new double[c.size()];
        angleArray = new double[c.size()];
        this.plan = plan;
    }
    
    Arc[] getNodes() {
        
        return nodeList;
    }
    
    /**
     * Sets the base radius that is used by radiusAt(int).
     * @param rad the base radius
     */
    
    void setBaseRadius(double rad) {
        
        this.baseRadius = rad;
    }
    
    Node[] getNodeArray() {
        
        return nodeArray;
    }
    
    void setMarked(int i, boolean b) {
        
        markArray[i] = b;
    }
    
    boolean isMarked(int i) {
        
        return markArray[i];
    }
    
    int getIndex(int i) {
        
        return indices[i];
    }
    
    void setIndex(int i, int index) {
        
        indices[i] = index;
        maxIndex = Math.max(maxIndex, index);
    }
    
    /**
     * Computes the current radius of the cluster.
     * @param baseRadius the radius the computation starts with
     */
    
    void computeRadius(double baseRadius) {
        
        // The argument and the field baseRadius are both added, since radiusAt starts from the
        // field. Example: both 10, minSize 8, thickness 2, spacing 5, maxIndex 3 gives radiusAt 31
        // and 43 before doubling.
        clusterRadius = baseRadius + radiusAt(maxIndex) + Layer.thicknessOf(plan.getLayer());
        // Doubling turns the radius into a diameter, 86 in the example above.
        clusterRadius *= 2;
    }
    
    double getRadius() {
        
        return clusterRadius;
    }
    
    /**
     * Computes the radius for the given index from the base radius, the minimum size,
     * the layer thickness and the spacing.
     * @param key the index
     * @return the radius for the given index
     */
    
    double radiusAt(int key) {
        
        double tribeRadius = Layer.thicknessOf(plan.getLayer());
        double distance = plan.getSpacing();
        double nodeRadius = plan.getMinSize();
        // max(0, …) keeps nodes thinner than the layer from shrinking the radius. Each index step
        // adds one spacing.
        return baseRadius + Math.max(0.0, nodeRadius - tribeRadius) + (distance * key);
    }
    
    void setValue(int i, double val) {
        
        valueArray[i] = val;
    }
    
    double getValue(int i) {
        
        return valueArray[i];
    }
    
    void setAngle(int i, double angle) {
        
        angleArray[i] = angle;
    }
    
    /**
     * Assigns the array and returns it.
     */
    static Node[] setNodeArray(ClusterInfo info, Node[] array) {
        
        return info.nodeArray = array;
    }
    
    double getAngle(int i) {
        
        return angleArray[i];
    }
}
