/*
 * Immutable holder of a NodeEdgeMatching with a start and an end index, read through static
 * accessors.
 */
package app.graph.route;

import app.layout.graph.NodeEdgeMatching;

class RoutePortInfo {

    private final int endIndex;
    private final int startIndex;
    private final NodeEdgeMatching route;

    private RoutePortInfo(NodeEdgeMatching route, int startIndex, int endIndex) {
        this.route = route;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    /**
     * The comparator parameter is ignored; this constructor only delegates to the private one.
     */
    RoutePortInfo(NodeEdgeMatching route, int startIndex, int endIndex, NodeDistanceComparator comparator) {
        this(route, startIndex, endIndex);
    }

    static NodeEdgeMatching getRoute(RoutePortInfo info) {
        return info.route;
    }

    static int getEndIndex(RoutePortInfo info) {
        return info.endIndex;
    }

    static int getStartIndex(RoutePortInfo info) {
        return info.startIndex;
    }
}
