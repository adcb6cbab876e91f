package layout.ports.placement;

import app.graph.Arc;
import app.graph.Node;

/**
 * Gives the layout data of the nodes and arcs of the graph that is laid out in layers.
 */
public interface NodeEdgeInfoProvider {
	EdgeDirection getEdgeInfo(Arc edge);

	PortInfo getNodeInfo(Node node);
}
