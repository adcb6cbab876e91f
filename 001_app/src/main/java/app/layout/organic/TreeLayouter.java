/*
 * Two-step layouter. An optional coreLayouter runs directly on the graph first. A BoundsHelper,
 * which holds the core layouter and the node bounds, then runs its own layout. The default core is
 * a ShuffleLayouter.
 */
package app.layout.organic;

import app.layout2.CoreLayouter;
import app.layout2.CoreLayouterHolder;
import app.layout2.LayoutGraph;
import app.layout2.bounds.BoundsHelper;
import app.layout2.bounds.NodeBounds;

public class TreeLayouter implements CoreLayouterHolder {
    private CoreLayouter coreLayouter;
    private BoundsHelper boundsHelper;

    public TreeLayouter() {
        this(new ShuffleLayouter());
    }

    public TreeLayouter(CoreLayouter core) {
        this.boundsHelper = new BoundsHelper();
        this.setCore(core);
    }

    public boolean canLayout(LayoutGraph graph) {
        // Layout is possible when the graph is non-null, the optional coreLayouter is absent or
        // accepts the graph, and the helper holds a core. The core itself is not asked.
        return graph != null && (this.getCoreLayouter() == null || this.getCoreLayouter().canLayout(graph)) && this.getCore() != null;
    }

    public void doLayout(LayoutGraph graph) {
        CoreLayouter layouter = this.getCoreLayouter();
        if (layouter != null) {
            layouter.doLayout(graph);
        }

        this.boundsHelper.doLayout(graph);
    }

    /**
     * This is separate from getCore: it returns the layouter that runs first, while the core lives
     * in the bounds helper.
     */
    public CoreLayouter getCoreLayouter() {
        return this.coreLayouter;
    }

    public void setCoreLayouter(CoreLayouter coreLayouter) {
        this.coreLayouter = coreLayouter;
    }

    public NodeBounds getNodeBounds() {
        return this.boundsHelper.getNodeBounds();
    }

    public void setNodeBounds(NodeBounds bounds) {
        this.boundsHelper.setNodeBounds(bounds);
    }

    public CoreLayouter getCore() {
        return this.boundsHelper.getCore();
    }

    public void setCore(CoreLayouter core) {
        this.boundsHelper.setCore(core);
    }
}
