/*
 * Copies stored node sizes, node locations and edge paths from graph data maps onto the graph,
 * then runs the wrapped core layouter. Each of the three keys names an optional map: a missing map
 * skips that step, and a missing entry leaves that node or edge unchanged. All writes finish
 * before layoutCore is called, so the core layouter sees the applied geometry.
 */
package app.layout2;

import app.geom.Bounds;
import app.geom.Distance;
import app.geom.RouteQuery;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Node;
import app.graph.NodeIterator;

public class GivenCoordinatesStage extends DelegatingLayouter {
	/**
	 * Key of a map whose per-node Distance values are passed to setNodeSize.
	 */
	public static final Object NODE_LOCATION_KEY =
		"y.layout.GivenCoordinatesStage.NODE_LOCATION_DPKEY";

	/**
	 * Key of a map whose per-node Bounds values are passed to setNodeLocationBySize.
	 */
	public static final Object NODE_SIZE_KEY =
		"y.layout.GivenCoordinatesStage.NODE_SIZE_DPKEY";

	/**
	 * Key of a map whose per-edge values are read as RouteQuery.
	 */
	public static final Object EDGE_PATH_KEY =
		"y.layout.GivenCoordinatesStage.EDGE_PATH_DPKEY";

	public GivenCoordinatesStage() {
	}

	public GivenCoordinatesStage(CoreLayouter coreLayouter) {
		super(coreLayouter);
	}

	/**
     * Layouts the specified graph.
     * @param graph the specified graph
     */
    public void doLayout(LayoutGraph graph) {
        // Each node gets up to two calls in a fixed order: first the value from the size map, then
        // the value from the location map.
        Attributes nodeLocationMap = graph.getDataMap(NODE_LOCATION_KEY);
        Attributes nodeSizeMap = graph.getDataMap(NODE_SIZE_KEY);

        // The node loop runs only when at least one of the two node maps exists.
        if (nodeLocationMap != null || nodeSizeMap != null) {
            NodeIterator nodes = graph.getNodeIterator();
            while (nodes.hasCurrent()) {
                Node node = nodes.getFirst();

                //apply node size
                Bounds size = null;
                if (nodeSizeMap != null) {
                    size = (Bounds) nodeSizeMap.get(node);
                }
                if (size != null) {
                    graph.setNodeLocationBySize(node, size);
                }

                //apply node location
                Distance location = null;
                if (nodeLocationMap != null) {
                    location = (Distance) nodeLocationMap.get(node);
                }
                if (location != null) {
                    graph.setNodeSize(node, location);
                }
                nodes.next();
            }
        }

        Attributes edgePathMap = graph.getDataMap(EDGE_PATH_KEY);
        if (edgePathMap != null) {
            //apply edgePaths
            ArcIterator arcs = graph.getArcIterator();
            while (arcs.hasCurrent()) {
                Arc arc = arcs.getNode();

                RouteQuery edgePath = (RouteQuery) edgePathMap.get(arc);
                if (edgePath != null) {
                    // An empty RouteQuery goes to setEdgeBends; any other goes to setEdgePath.
                    if (edgePath.size() == 0) {
                    	graph.setEdgeBends(arc, edgePath);
                    } else
                        graph.setEdgePath(arc, edgePath);
                }
                arcs.next();
            }
        }
        // Runs after the maps are applied, whether or not any of them existed.
        layoutCore(graph);
    }

    public boolean canLayout(LayoutGraph graph) {
        // Adds no conditions of its own; the answer comes from the core layouter alone.
        return canLayoutCore(graph);
    }
}
