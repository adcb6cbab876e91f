/*
 * Mutable holder of route tables, nodes, a count, node bounds, a bundle, a root edge and edge
 * lists, all starting null or zero.
 */
package app.sweep;

import app.graph.Arc;
import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeList;
import app.layout.segment.NodeBounds;

final class LayoutContext2 {
    RouteTable[] routes;
    Node head, node;
    int count;
    NodeBounds layout;
    Bundle bundle;
    Arc rootEdge;
    NodeList inEdges, outEdges;
    
    LayoutContext2(){}
}
