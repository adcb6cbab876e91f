/*
 * Refreshes the host's view for graph events of kind 3 whose source equals the host's graph; all
 * other events are ignored.
 */
package app.overlay;

import app.graph.GraphEvent;
import app.graph.GraphListener;

class GraphRefreshListener implements GraphListener {
    private final GraphHost host;

    GraphRefreshListener(GraphHost host) {
        this.host = host;
    }

    public void onGraphEvent(GraphEvent event) {
        if (event.getKind() == 3 && event.getSource().equals(GraphHost.graphOf(host))) {
            host.refreshView();
        }
    }
}
