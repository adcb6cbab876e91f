/*
 * Registers the node-grid machinery with a layout registry and holds the grid, its size and its
 * index for the helpers it registers. Two initializers and a post step each receive this feature
 * and reach its state through the static accessors, while gridOf and gridOfGraph let force steps
 * fetch the grid from the graph's attributes.
 */
package app.layout.force;

import app.graph.Attributes;
import app.layout2.LayoutGraph;
import app.spatial.grid.NodeGrid;
import app.spatial.grid.NodeGridIndex;

public class NodeGridFeature
        extends LayoutFeature {
    public static final Object DP_KEY_NODE_GRID = "NodeGridFeature.DP_KEY_NODE_GRID";

    public NodeGridFeature() {
        this(300);
    }

    public NodeGridFeature(int gridSize) {
        this.gridSize = gridSize;
    }

    public void configure(LayoutRegistry r) {
        super.configure(r);
        r.addInitializer(new GridNodeHandler(this));
        r.addInitializer(new ModelUpdater(this));
        r.addPostStep(new ViewportUpdater(this));
    }

    public static NodeGrid gridOf(LayoutGraphContext t) {
        return gridOfGraph(t.getLayoutGraph());
    }

    public static NodeGrid gridOfGraph(LayoutGraph graph) {
        // The grid is the value for the null key of the attributes stored under DP_KEY_NODE_GRID;
        // if those attributes are absent the feature was never configured, and an
        // IllegalStateException is thrown.
        Attributes dp = graph.getAttributes(DP_KEY_NODE_GRID);
        try {
            if (dp == null)
                throw new IllegalStateException("No DataProvider containing the grid found.Has the feature NodeGridFeature been added to the GenericOrganicLayouter?");
        } catch (IllegalStateException ex) {
            throw ex;
        }
        return (NodeGrid)dp.get(null);
    }

    private NodeGrid grid;
    private int gridSize;

    static NodeGrid setGrid(NodeGridFeature p, NodeGrid grid) {
        p.grid = grid;
        return grid;
    }

    static int getGridSize(NodeGridFeature p) {
        return p.gridSize;
    }

    static NodeGrid getGrid(NodeGridFeature p) {
        return p.grid;
    }

    static NodeGridIndex setGridIndex(NodeGridFeature p, NodeGridIndex index) {
        p.gridIndex = index;
        return index;
    }

    static NodeGridIndex getGridIndex(NodeGridFeature p) {
        return p.gridIndex;
    }

    private NodeGridIndex gridIndex;
}
