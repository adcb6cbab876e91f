/*
 * Keeps a node, bundle and node list given at creation; the edge set and pending node and bundle
 * start null.
 */
package app.sweep;

import java.util.Set;

import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeList;

class LayerState {
    Node firstNode;
    Bundle firstBundle;
    NodeList reversed;
    Set edges;
    Bundle pendingBundle;
    Node pendingNode;

    public LayerState(Node node, Bundle bundle, NodeList nodeList){
        firstNode = node;
        firstBundle = bundle;
        reversed = nodeList;
    }

}
