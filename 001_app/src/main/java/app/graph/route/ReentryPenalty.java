/*
 * Charges a fixed weight to route steps that move back against an edge's general direction across
 * partition grid cells. setContext builds the grid and clearState drops it. prepare enables the
 * stage only when a grid exists and the weight is positive, so setContext has to come before
 * prepare.
 */
package app.graph.route;

import app.layout.graph.CellGrid;
import java.util.Arrays;

class ReentryPenalty extends LayoutStage {
	private double penaltyWeight;
	private boolean enabled;
	private CellGrid grid;

	protected void clearState() {
		super.clearState();
		this.grid = null;
	}

	protected void setContext(LayoutContext context) {
		super.setContext(context);
		this.grid = CellGrid.of(context.getGraph());
	}

	protected void prepare(EdgeStep step) {
		super.prepare(step);
		this.penaltyWeight = this.getLayout().getCurrentNode().getPenaltySettings().getWeight();
		this.enabled = this.grid != null && this.penaltyWeight > 0.0;
	}

	/**
	 * Every cost slot gets the weight when the node has an anchor and the step reenters. The zero
	 * case is still reported.
	 */
	void applyPenalties(RouteNode node, EdgeData edge, CandidatePoint[] points, EdgeSegment[] segments, double[] costs, double[] extraCosts) {
		double penalty = 0.0;
		if (this.enabled && node.getAnchor() != null && isReentering(node, edge)) {
			penalty = this.penaltyWeight;
		}

		this.reportPenalty("punish reentering partition grid cells", penalty, false);
		if (penalty > 0.0) {
			Arrays.fill(costs, penalty);
		}

	}

	// True if the step moves back against the direction between the first node and the first edge cell
	private boolean isReentering(RouteNode node, EdgeData edge) {
		EdgeData start = this.getLayout().getNode(0);
		int startX = this.getGridX(start);
		int startY = this.getGridY(start);
		EdgeData end = this.getLayout().getEdge(0);
		int endX = this.getGridX(end);
		int endY = this.getGridY(end);
		EdgeData current = node.getBox();
		// On each axis the direction runs from the first layout node to the first edge. With
		// startX 2 and endX 5, an edge at X 3 and a current box at X 4 move backwards and give
		// true. On an axis where start and end are equal, a step counts when the current box lies
		// off that line and the edge coordinate is nearer the line than the current box's.
		return startX < endX && this.getGridX(edge) < this.getGridX(current) || startX > endX && this.getGridX(edge) > this.getGridX(current) || startX == endX && this.getGridX(current) > endX && this.getGridX(current) > this.getGridX(edge) || startX == endX && this.getGridX(current) < endX && this.getGridX(current) < this.getGridX(edge) || startY < endY && this.getGridY(edge) < this.getGridY(current) || startY > endY && this.getGridY(edge) > this.getGridY(current) || startY == endY && this.getGridY(current) > endY && this.getGridY(current) > this.getGridY(edge) || startY == endY && this.getGridY(current) < endY && this.getGridY(current) < this.getGridY(edge);
	}

	private int getGridX(EdgeData data) {
		// A missing index reads as -1.
		Integer value = (Integer)data.getAttribute(PropertyKeys.START_INDEX);
		return value != null ? value : -1;
	}

	private int getGridY(EdgeData data) {
		Integer value = (Integer)data.getAttribute(PropertyKeys.END_INDEX);
		return value != null ? value : -1;
	}
}
