package app.layout.organic;

/**
 * The settings by which {@code app.layout.group.GroupingContext} collapses parts of a graph into
 * single nodes before a layout and lays them out again after it: a mode per kind of part (0 leaves
 * that kind alone; branch mode gathers the leaves hanging at one node), the smallest number of
 * leaves that makes a branch, the spacing between the nodes of a part and the radius kept around
 * them. The graph attributes under the keys below refine this per node or edge.
 */
public class OrganicGraph {
    /** Edge values (non-zero marks an edge) that keep leaves of a branch apart under kind 4. */
    public static final Object ATTRIBUTE_KEY = "app.layout.organic.OrganicGraph.ATTRIBUTE_KEY";
    /** Nodes that may move (true); the others, and edges at them, are left as they are. */
    public static final Object ENDPOINT_FILTER_KEY = "app.layout.organic.OrganicGraph.ENDPOINT_FILTER_KEY";
    /** Edge order values; edges with a negative value take no part in the run. */
    public static final Object EDGE_ORDER_KEY = "app.layout.organic.OrganicGraph.EDGE_ORDER_KEY";
    /** Nodes (true) that stay out of every collapsed part. */
    public static final Object SELECTED_KEY = "app.layout.organic.OrganicGraph.SELECTED_KEY";
    /** Preferred edge lengths, which widen the radius kept around a part. */
    public static final Object EDGE_RADIUS_KEY = "app.layout.organic.OrganicGraph.EDGE_RADIUS_KEY";

    private int kind;
    private boolean enabled;
    private int forceMode;
    private int branchMode;
    private int ringMode;
    private int groupMode;
    private int siblingMode;
    private int childLimit = 3;
    private double baseRadius = 40;
    private double spacing = 10;

    public int getKind() {
        return kind;
    }

    /** Whether nodes are told apart by their group values (CoreLayouter.GROUP_KEY). */
    public boolean isEnabled() {
        return enabled;
    }

    public int getForceMode() {
        return forceMode;
    }

    public int getBranchMode() {
        return branchMode;
    }

    public void setBranchMode(int branchMode) {
        this.branchMode = branchMode;
    }

    public int getRingMode() {
        return ringMode;
    }

    public void setRingMode(int ringMode) {
        this.ringMode = ringMode;
    }

    public int getGroupMode() {
        return groupMode;
    }

    public int getSiblingMode() {
        return siblingMode;
    }

    /** One more than the fewest leaves a branch needs. */
    public int getChildLimit() {
        return childLimit;
    }

    public double getBaseRadius() {
        return baseRadius;
    }

    public double getSpacing() {
        return spacing;
    }
}
