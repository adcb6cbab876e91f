package app.layout.force;

import java.util.HashMap;

import app.layout.graph.CellGrid;
import app.layout.graph.GridCell;
import app.layout.graph.GridColumn;

/**
 * Shared state for one force layout pass: the bound-group chains along x and y, the grid boxes
 * between them, and the bounds recorded per part. The static accessors below are how other classes
 * in the package read and replace these fields.
 */
final class Context2 {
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

	/**
	 * Every helper is given this context before any array is set, so helpers must only read the
	 * arrays after the static setters have filled them.
	 */
	public Context2() {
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
	 * Returns the same Mapping object as getLayerProvider, seen through the Props type instead.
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
	 * An index outside the array gives null instead of throwing, but nodeBoxes itself must already
	 * be set.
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
	 * The radius is the box's minimum width or its two margins plus spacing on both sides,
	 * whichever is larger. For example, min width 10, margins 3 and 4 and spacing 2 give max(10,
	 * 11) = 11. A missing box gives 0.
	 */
	private double nodeRadius(int index) {
		GridColumn box;
		return (box = this.nodeBox(index)) == null ? 0.0D : Math.max(box.getMinWidth(), box.getLeftMargin() + box.getRightMargin() + this.nodeSpacing * 2.0D);
	}

	private double edgeRadius(int index) {
		GridCell box;
		return (box = this.edgeBox(index)) == null ? 0.0D : Math.max(box.getMinWidth(), box.getLeftMargin() + box.getRightMargin() + this.nodeSpacing * 2.0D);
	}

	SideBounds boundsOf(Node2 part) {
		return (SideBounds)this.boundsByPart.get(part);
	}

	// Checks that every bound group is complete and keeps the required gap to its predecessor.
	private boolean isXChainValid() {
		int trace = ForceLayoutSettings.trace;
		// xNodes must hold at least one group, because index 0 is read unconditionally.
		HorizontalBoundGroup previous = this.xNodes[0];
		if (!previous.isWithinBounds()) {
			return false;
		}

		for (int index = 1; index < this.xNodes.length; index++) {
			HorizontalBoundGroup current = this.xNodes[index];
			// The gap is the facing offsets of the two groups, but never less than the min width
			// of box index - 1. This requires nodeBoxes to have at least xNodes.length - 1
			// entries.
			double gap = Math.max(current.getLowerOffset() + previous.getUpperOffset(), this.nodeBoxes[index - 1].getMinWidth());
			boolean complete = current.isWithinBounds();
			if (trace != 0) {
				return complete;
			}

			// A position exactly at previous + gap is accepted. Anything smaller, or an incomplete
			// group, fails the whole chain.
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
	 * Same check as isXChainValid, for the y chain. It uses edgeBoxes for the minimum gaps, so
	 * edgeBoxes needs at least yNodes.length - 1 entries.
	 */
	private boolean isYChainValid() {
		int trace = ForceLayoutSettings.trace;
		VerticalBoundGroup previous = this.yNodes[0];
		if (!previous.isWithinBounds()) {
			return false;
		}

		for (int index = 1; index < this.yNodes.length; index++) {
			VerticalBoundGroup current = this.yNodes[index];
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

	static VerticalBoundGroup[] getYNodes(Context2 context) {
		return context.yNodes;
	}

	static HorizontalBoundGroup[] getXNodes(Context2 context) {
		return context.xNodes;
	}

	static double edgeRadiusOf(Context2 context, int index) {
		return context.edgeRadius(index);
	}

	static double forceRadiusOf(Context2 context, int index, boolean forEdge) {
		return context.forceRadius(index, forEdge);
	}

	static HorizontalBoundGroup[] setXNodes(Context2 context, HorizontalBoundGroup[] nodes) {
		return context.xNodes = nodes;
	}

	static VerticalBoundGroup[] setYNodes(Context2 context, VerticalBoundGroup[] nodes) {
		return context.yNodes = nodes;
	}

	static CellGrid setGraph(Context2 context, CellGrid graph) {
		return context.graph = graph;
	}

	static HashMap setBoundsByPart(Context2 context, HashMap boundsByPart) {
		return context.boundsByPart = boundsByPart;
	}

	static GridColumn nodeBoxOf(Context2 context, int index) {
		return context.nodeBox(index);
	}

	static HashMap getBoundsByPart(Context2 context) {
		return context.boundsByPart;
	}

	static GridCell edgeBoxOf(Context2 context, int index) {
		return context.edgeBox(index);
	}

	static double setNodeSpacing(Context2 context, double spacing) {
		return context.nodeSpacing = spacing;
	}

	static double nodeRadiusOf(Context2 context, int index) {
		return context.nodeRadius(index);
	}

	static double getNodeSpacing(Context2 context) {
		return context.nodeSpacing;
	}

	static boolean isXChainValidOf(Context2 context) {
		return context.isXChainValid();
	}

	static boolean isYChainValidOf(Context2 context) {
		return context.isYChainValid();
	}

	static GridColumn[] setNodeBoxes(Context2 context, GridColumn[] boxes) {
		return context.nodeBoxes = boxes;
	}

	static GridCell[] setEdgeBoxes(Context2 context, GridCell[] boxes) {
		return context.edgeBoxes = boxes;
	}

	static CellGrid getGraph(Context2 context) {
		return context.graph;
	}

	static GridColumn[] getNodeBoxes(Context2 context) {
		return context.nodeBoxes;
	}

	static GridCell[] getEdgeBoxes(Context2 context) {
		return context.edgeBoxes;
	}
}
