package app.graph.route;

import app.graph.Arc;
import app.layout2.LayoutGraph;
import java.util.List;

/**
 * Presents the layout graph as a DistanceSource: an edge's points are its full points, and it has
 * them when the visibility data reports it visible.
 */
class GraphAdapter implements DistanceSource {
	private final LayoutGraph graph;
	private final ChainData visibility;

	GraphAdapter(LayoutGraph graph, ChainData visibility) {
		this.graph = graph;
		this.visibility = visibility;
	}

	public List getDistances(Arc edge) {
		return this.graph.getEdgeFullPoints(edge);
	}

	public boolean hasDistances(Arc edge) {
		return this.visibility.isVisible(edge);
	}
}
