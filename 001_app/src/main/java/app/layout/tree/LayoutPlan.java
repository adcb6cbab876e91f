package app.layout.tree;

import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;

/**
 * A tree layout whose node labels stand beside their nodes: the tree layouter it runs
 * ({@link GapTreeLayouter}) places each node's labels next to it and keeps the other subtrees clear
 * of them. Without labeling the labels keep their place relative to their nodes.
 */
class LayoutPlan implements CoreLayouter {
    private final boolean labelingEnabled;

    LayoutPlan(boolean labelingEnabled) {
        this.labelingEnabled = labelingEnabled;
    }

    static boolean isLabelingEnabled(LayoutPlan plan) {
        return plan.labelingEnabled;
    }

    public boolean canLayout(LayoutGraph graph) {
        return BaseTreeLayouter.isForest(graph);
    }

    public void doLayout(LayoutGraph graph) {
        new GapTreeLayouter(this, null).doLayout(graph);
    }
}
