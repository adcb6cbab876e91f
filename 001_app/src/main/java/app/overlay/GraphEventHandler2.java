package app.overlay;

import app.graph.GraphEvent;
import app.graph.GraphListener;

class GraphEventHandler2 implements GraphListener {
    private final GraphHost host;

    GraphEventHandler2(GraphHost host) {
        this.host = host;
    }

    public void onGraphEvent(GraphEvent event) {
        // Only kind 3 events whose source is the host's own graph trigger a view refresh.
        if (event.getKind() == 3 && event.getSource().equals(GraphHost.graphOf(host))) {
            host.refreshView();
        }
    }
}
