/*
 * Assigns layers by sorting the nodes with NodeRankComparator and sweeping over a widened
 * horizontal interval per node. A node whose lower bound lies past the running upper bound opens a
 * new layer; otherwise it joins the current layer and may stretch that bound. The interval width
 * comes from margin, scaling factor and the min/max size clamp. Reversed edges are then gathered
 * through EdgeReversal, and layer hands work to an EdgeEmitter with this instance as host.
 */
package layout.balanced;

import app.config.ArraySorter;
import app.geom.Rect;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeList;
import app.layout2.LayoutGraph;
import layout.ports.placement.EdgeEmitter;
import layout.ports.placement.LayererHost;
import layout.ports.placement.NodeEdgeInfoProvider;
import layout.ports.placement.Rows;

public class ComponentLayerer implements Layerer, LayererHost {
	private double scalingFactor = 1.0D;
	private double minNodeSize = 0.0D;
	/**
	 * Largest double, so by default no upper clamp applies.
	 */
	private double maxNodeSize = 1.7976931348623157E+308D;
	private double margin = 0.0D;

	public double getScalingFactor() {
		return this.scalingFactor;
	}

	public void setScalingFactor(double scalingFactor) {
		if (scalingFactor < 0.0D) {
			throw new IllegalArgumentException("Scaling factor should be non-negative: " + scalingFactor);
		}

		this.scalingFactor = scalingFactor;
	}

	public double getMaxNodeSize() {
		return this.maxNodeSize;
	}

	public void setMaxNodeSize(double maxNodeSize) {
		if (maxNodeSize < 0.0D) {
			throw new IllegalArgumentException("Maximum node size must be non-negative: " + maxNodeSize);
		}

		this.maxNodeSize = maxNodeSize;
	}

	public double getMinNodeSize() {
		return this.minNodeSize;
	}

	public void setMinNodeSize(double minNodeSize) {
		if (minNodeSize < 0.0D) {
			throw new IllegalArgumentException("Minimum node size must be non-negative: " + minNodeSize);
		}

		this.minNodeSize = minNodeSize;
	}

	public void setMargin(double margin) {
		this.margin = margin;
	}

	public double getMargin() {
		return this.margin;
	}

	public int assignLayers(LayoutGraph graph, IntMap nodeLayers, NodeList reversedEdges) {
		if (graph.isEmpty()) {
			return 0;
		}

		Node[] nodes = graph.getNodeArray();

		// The sweep depends on the order this sort leaves.
		ArraySorter.sort(nodes, new NodeRankComparator(this, graph));
		int layer = 0;
		double current = getUpperBound(graph, nodes[0]);
		nodeLayers.setInt(nodes[0], 0);

		for (int i = 1; i < nodes.length; i++) {
			Node v = nodes[i];
			double curMin = getLowerBound(graph, v);
			double curMax = getUpperBound(graph, v);

			// Example: with current = 50, a node spanning 60..80 opens a new layer and sets
			// current to 80; a next node spanning 70..90 joins it and raises current to 90.
			if (curMin > current) {
				layer++;
				current = curMax;
			} else if (curMax > current)
				current = curMax;

			nodeLayers.setInt(v, layer);
		}

		{
			reversedEdges.splice(EdgeReversal.collectReversedEdges(graph, nodeLayers));
		}

		// Highest layer index plus one; an empty graph returned 0 above.
		return layer + 1;
	}

	protected double getLowerBound(LayoutGraph graph, Node node) {
		Rect bounds = graph.getNodeBounds(node);
		// The extent is centred on the node. Example: x = 100, width = 20, scale 1, margin 5 gives
		// extent 30, so lower is 95 and upper is 125.
		double extent = Math.max(this.minNodeSize, Math.min(this.maxNodeSize, this.margin * 2.0D + bounds.getWidth() * this.scalingFactor));

		return bounds.getX() + 0.5D * (bounds.getWidth() - extent);
	}

	protected double getUpperBound(LayoutGraph graph, Node node) {
		Rect bounds = graph.getNodeBounds(node);
		double extent = Math.max(this.minNodeSize, Math.min(this.maxNodeSize, this.margin * 2.0D + bounds.getWidth() * this.scalingFactor));

		return bounds.getX() + 0.5D * (bounds.getWidth() + extent);
	}

	public void layer(LayoutGraph graph, Rows rows, NodeEdgeInfoProvider info) {
		new EdgeEmitter(this).layer(graph, rows, info);
	}
}
