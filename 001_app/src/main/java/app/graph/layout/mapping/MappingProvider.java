/*
 * Read-only lookups from a node, arc, label or bend to the mapping data stored for it.
 */
package app.graph.layout.mapping;

import app.graph.Arc;
import app.graph.Node;
import app.layout2.GraphSource;
import app.layout2.Vertex;

public interface MappingProvider {
	public NodeInfo getNodeInfo(Node node);
	public EdgeInfo getEdgeInfo(Arc arc);
	public ValueSource getFaceValue(GraphSource source);
	public ValueProvider getNodeValue(Vertex vertex);
}
