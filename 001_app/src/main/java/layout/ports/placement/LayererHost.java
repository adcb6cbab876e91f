package layout.ports.placement;

import app.layout2.LayoutGraph;

/**
 * Assigns the nodes of a graph to layers.
 */
public interface LayererHost {
	void layer(LayoutGraph graph, Rows rows, NodeEdgeInfoProvider info);
}
