/*
 * Receives an edge, the source and target it is reconnected to, and a reroute flag.
 */
package app.graph.group;

import app.graph.Arc;
import app.graph.Node;

public interface EdgeReconnectListener {
    void onEdgeReconnect(Arc edge, boolean reroute, Node source, Node target);
}
