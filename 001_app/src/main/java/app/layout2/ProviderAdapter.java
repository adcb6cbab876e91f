package app.layout2;

import app.graph.Arc;
import app.graph.Node;
import java.awt.Rectangle;

/**
 * Exposes the builder's node and edge data as a DrawableSource. Each idx is looked up in the
 * builder's item map and cast to the kind the method expects.
 */
class ProviderAdapter implements DrawableSource {
	private final GraphModelBuilder graphModelBuilder;

	ProviderAdapter(GraphModelBuilder graphModelBuilder) {
		this.graphModelBuilder = graphModelBuilder;
	}

	/**
	 * idx must map to a Node here and to an Arc in the edge methods. An item of the other kind
	 * fails the cast.
	 */
	public NodeLayout getNodeLayout(Object idx) {
		return graphModelBuilder.getNodeStyle(
			(Node)GraphModelBuilder.objectItemsOf(graphModelBuilder).get(idx));
	}
	public Polyline getEdgeLayout(Object idx) {
		return graphModelBuilder.getEdgeStyle(
			(Arc)GraphModelBuilder.objectItemsOf(graphModelBuilder).get(idx));
	}
	public GraphSource[] getNodeLabels(Object idx) {
		return graphModelBuilder.getNodePorts(
			(Node)GraphModelBuilder.objectItemsOf(graphModelBuilder).get(idx));
	}
	public Vertex[] getEdgeLabels(Object idx) {
		return graphModelBuilder.getEdgePorts(
			(Arc)GraphModelBuilder.objectItemsOf(graphModelBuilder).get(idx));
	}
	public Rectangle getBounds() {
		return graphModelBuilder.getBounds();
	}
}
