/*
 * Lets code that uses opaque indices read node boxes, edge points, child nodes and edge arrays
 * from a GraphModelBuilder. Each lookup maps the index through the builder's item map to a Node or
 * Arc and asks the builder for that item's data.
 */
package app.layout2;

import app.graph.Arc;
import app.graph.Node;
import java.awt.Rectangle;

class ProviderAdapter implements DrawableSource {
	private final GraphModelBuilder graphModelBuilder;

	ProviderAdapter(GraphModelBuilder graphModelBuilder) {
		this.graphModelBuilder = graphModelBuilder;
	}

	public NodeLayout nodeBoxOf(Object idx) {
		// The mapped object must be a Node here, or the cast fails; the edge lookups need an Arc
		// in the same way.
		return graphModelBuilder.getNodeBox(
			(Node)GraphModelBuilder.objectItemsOf(graphModelBuilder).get(idx));
	}
	public Polyline edgePointsOf(Object idx) {
		return graphModelBuilder.getEdgePoints(
			(Arc)GraphModelBuilder.objectItemsOf(graphModelBuilder).get(idx));
	}
	public GraphSource[] childNodesOf(Object idx) {
		return graphModelBuilder.getChildNodes(
			(Node)GraphModelBuilder.objectItemsOf(graphModelBuilder).get(idx));
	}
	public Vertex[] edgeArrayOf(Object idx) {
		return graphModelBuilder.getEdgeArray(
			(Arc)GraphModelBuilder.objectItemsOf(graphModelBuilder).get(idx));
	}
	public Rectangle getBounds() {
		// Returns the bounds straight from the builder; no index is involved.
		return graphModelBuilder.computeBounds();
	}
}
