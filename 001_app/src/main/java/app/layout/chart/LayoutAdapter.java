package app.layout.chart;

import app.layout.LayoutBase;
import app.layout2.LayoutGraph;

/**
 * Gives this package access to LayoutBase's edge replacement and restoration.
 */
class LayoutAdapter extends LayoutBase {

    /**
     * Only code inside this class can create an instance.
     */
    private LayoutAdapter() {
    }

    void applyLayout(LayoutGraph graph) {
        super.replaceEdgesWithBends(graph);
    }

    void applyCleanup(LayoutGraph graph) {
        super.restoreEdges(graph);
    }
}
