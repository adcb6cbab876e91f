package app.layout.orthogonal.partition;

import app.graph.NodeList;

/**
 * How a {@link RouteStage} weighs a group of arcs: groups of lower weight are routed first.
 */
public interface RouteMath {
    double weight(NodeList group);
}
