/*
 * Mapping provider with nothing mapped: each of its four lookups returns null whatever element it
 * is given.
 */
package app.graph.layout.mapping;

import app.graph.Arc;
import app.graph.Node;
import app.layout2.GraphSource;
import app.layout2.Vertex;

class EmptyMappings implements MappingProvider {
	public NodeInfo getNodeInfo(Node node) {
		return null;
	}
	public EdgeInfo getEdgeInfo(Arc arc) {
		return null;
	}
	public ValueSource getFaceValue(GraphSource source) {
		return null;
	}
	public ValueProvider getNodeValue(Vertex vertex) {
		return null;
	}
}
