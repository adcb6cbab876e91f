package app.layout.chart;

import app.layout2.EdgeToBendConverter;
import app.layout2.LayoutGraph;

/**
 * Gives this package access to EdgeToBendConverter's edge replacement and restoration.
 */
class LayoutAdapter extends EdgeToBendConverter {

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
