/*
 * Holds per-pass state shared by the force layout helpers: horizontal and vertical bound-group
 * chains, column and cell boxes, a spacing value and a map from layout parts to their side bounds.
 * The constructor builds five helper objects, and each receives this context. Package classes read
 * and write the private state through the static accessors. Radii come from the boxes and the
 * spacing, and the chain checks test the ordering of the bound groups against the same boxes.
 * Arrays, graph, map and spacing start unset and must be assigned through the setters before
 * radii, bounds or chain checks are used.
 */
package app.layout.force;

import java.util.HashMap;

import app.layout.graph.CellGrid;
import app.layout.graph.GridCell;
import app.layout.graph.GridColumn;

final class ForcePassContext {
	private HorizontalBoundGroup[] xNodes;
	private VerticalBoundGroup[] yNodes;
	private CellGrid graph;
	private HashMap boundsByPart;
	private double nodeSpacing;
	private final ConstraintApplier selector;
	private final Mapping layerProvider;
	private final NeighborForce forceModel;
	private final PowerLawForce listener;
	private final RepulsionForce attraction;
	private GridColumn[] nodeBoxes;
	private GridCell[] edgeBoxes;

	public ForcePassContext() {
		this.selector = new ConstraintApplier(this);
		this.listener = new PowerLawForce(this);
		this.forceModel = new NeighborForce(this);
		this.layerProvider = new Mapping(this);
		this.attraction = new RepulsionForce(this);
	}

	public Constraint getSelector() {
		return this.selector;
	}

	public Constraint getLayerProvider() {
		return this.layerProvider;
	}

	/**
	 * Returns the same Mapping instance as getLayerProvider, typed as Props instead of Constraint.
	 */
	public Props getProvider() {
		return this.layerProvider;
	}

	public Force getForceModel() {
		return this.forceModel;
	}

	public RepulsionForce getAttraction() {
		return this.attraction;
	}

	public PowerLawForce getListener() {
		return this.listener;
	}

	/**
	 * Out-of-range indices, negative ones included, yield null instead of throwing, which makes
	 * the radius for such an index 0.
	 */
	private GridColumn nodeBox(int index) {
		return index >= 0 && index < this.nodeBoxes.length ? this.nodeBoxes[index] : null;
	}

	private GridCell edgeBox(int index) {
		return index >= 0 && index < this.edgeBoxes.length ? this.edgeBoxes[index] : null;
	}

	private double forceRadius(int index, boolean forEdge) {
		return forEdge ? this.edgeRadius(index) : this.nodeRadius(index);
	}

	/**
	 * Radius is the larger of the column's minimum width and its two margins plus twice the
	 * spacing; minimum width 10, margins 3 and 4 and spacing 5 give max(10, 17) = 17.
	 */
	private double nodeRadius(int index) {
		GridColumn box;
		return (box = this.nodeBox(index)) == null ? 0.0D : Math.max(box.getMinWidth(), box.getLeftMargin() + box.getRightMargin() + this.nodeSpacing * 2.0D);
	}

	/**
	 * Same rule as nodeRadius, applied to the cell boxes.
	 */
	private double edgeRadius(int index) {
		GridCell box;
		return (box = this.edgeBox(index)) == null ? 0.0D : Math.max(box.getMinWidth(), box.getLeftMargin() + box.getRightMargin() + this.nodeSpacing * 2.0D);
	}

	/**
	 * Returns null for a part with no entry; the map must first be installed with setBoundsByPart.
	 */
	SideBounds boundsOf(LayoutNodeView part) {
		return (SideBounds)this.boundsByPart.get(part);
	}

	// Checks that every bound group is complete and keeps the required gap to its predecessor.
	private boolean isXChainValid() {
		int trace = ForceLayoutSettings.trace;
		// The chain needs at least one group, and nodeBoxes needs an entry for every gap, that is
		// xNodes.length - 1 entries.
		HorizontalBoundGroup previous = this.xNodes[0];
		if (!previous.isWithinBounds()) {
			return false;
		}

		for (int index = 1; index < this.xNodes.length; index++) {
			HorizontalBoundGroup current = this.xNodes[index];
			// The gap is the larger of the two groups' facing offsets and the minimum width of the
			// column between them; offsets 4 and 3 with minimum width 10 require positions at
			// least 10 apart.
			double gap = Math.max(current.getLowerOffset() + previous.getUpperOffset(), this.nodeBoxes[index - 1].getMinWidth());
			boolean complete = current.isWithinBounds();
			if (trace != 0) {
				return complete;
			}

			if (!complete || current.getPosition() < previous.getPosition() + gap) {
				return false;
			}

			previous = current;
			if (trace != 0) {
				break;
			}
		}

		return true;
	}

	private boolean isYChainValid() {
		int trace = ForceLayoutSettings.trace;
		VerticalBoundGroup previous = this.yNodes[0];
		if (!previous.isWithinBounds()) {
			return false;
		}

		for (int index = 1; index < this.yNodes.length; index++) {
			VerticalBoundGroup current = this.yNodes[index];
			// Vertical gaps use the cell boxes, so edgeBoxes needs yNodes.length - 1 entries.
			double gap = Math.max(current.getLowerOffset() + previous.getUpperOffset(), this.edgeBoxes[index - 1].getMinWidth());
			boolean complete = current.isWithinBounds();
			if (trace != 0) {
				return complete;
			}

			if (!complete || current.getPosition() < previous.getPosition() + gap) {
				return false;
			}

			previous = current;
			if (trace != 0) {
				break;
			}
		}

		return true;
	}

	/**
	 * Each static setter below returns the value it stored.
	 */
	static VerticalBoundGroup[] getYNodes(ForcePassContext context) {
		return context.yNodes;
	}

	static HorizontalBoundGroup[] getXNodes(ForcePassContext context) {
		return context.xNodes;
	}

	static double edgeRadiusOf(ForcePassContext context, int index) {
		return context.edgeRadius(index);
	}

	static double forceRadiusOf(ForcePassContext context, int index, boolean forEdge) {
		return context.forceRadius(index, forEdge);
	}

	static HorizontalBoundGroup[] setXNodes(ForcePassContext context, HorizontalBoundGroup[] nodes) {
		return context.xNodes = nodes;
	}

	static VerticalBoundGroup[] setYNodes(ForcePassContext context, VerticalBoundGroup[] nodes) {
		return context.yNodes = nodes;
	}

	static CellGrid setGraph(ForcePassContext context, CellGrid graph) {
		return context.graph = graph;
	}

	static HashMap setBoundsByPart(ForcePassContext context, HashMap boundsByPart) {
		return context.boundsByPart = boundsByPart;
	}

	static GridColumn nodeBoxOf(ForcePassContext context, int index) {
		return context.nodeBox(index);
	}

	static HashMap getBoundsByPart(ForcePassContext context) {
		return context.boundsByPart;
	}

	static GridCell edgeBoxOf(ForcePassContext context, int index) {
		return context.edgeBox(index);
	}

	static double setNodeSpacing(ForcePassContext context, double spacing) {
		return context.nodeSpacing = spacing;
	}

	static double nodeRadiusOf(ForcePassContext context, int index) {
		return context.nodeRadius(index);
	}

	static double getNodeSpacing(ForcePassContext context) {
		return context.nodeSpacing;
	}

	static boolean isXChainValidOf(ForcePassContext context) {
		return context.isXChainValid();
	}

	static boolean isYChainValidOf(ForcePassContext context) {
		return context.isYChainValid();
	}

	static GridColumn[] setNodeBoxes(ForcePassContext context, GridColumn[] boxes) {
		return context.nodeBoxes = boxes;
	}

	static GridCell[] setEdgeBoxes(ForcePassContext context, GridCell[] boxes) {
		return context.edgeBoxes = boxes;
	}

	static CellGrid getGraph(ForcePassContext context) {
		return context.graph;
	}

	static GridColumn[] getNodeBoxes(ForcePassContext context) {
		return context.nodeBoxes;
	}

	static GridCell[] getEdgeBoxes(ForcePassContext context) {
		return context.edgeBoxes;
	}
}
