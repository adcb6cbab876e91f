/*
 * Base class for routing stages. Every hook is empty, penalty and cost methods return 0 and
 * isEnabled returns true, so subclasses override only what they need. A stage keeps its context
 * and step until clearState drops them.
 */
package app.graph.route;

import java.util.List;

public abstract class LayoutStage {
	
	private LayoutContext context;
	
	private EdgeStep layout;
	
	private int nodeCount;
	
	public static boolean flag;
	
	protected LayoutContext getContext() {
		return context;
	}
	
	protected EdgeStep getLayout() {
		return layout;
	}
	
	protected void setContext(LayoutContext context) {
		this.context = context;
	}

	protected void setLayout(EdgeStep layout) {
		this.layout = layout;
	}

	protected void onLayoutStart(EdgeStep layout) {
	}
	
	protected void prepare(EdgeStep layout) {
	}
	
	protected void onNodes(List nodes) {
	}
	
	protected double computePenalty(RouteNode n) {
		return 0;
	}
	
	protected double computePenaltyAt(RouteNode node, EdgeData data, CandidatePoint cp, EdgeSegment seg, double padding) {
		return 0;
	}
	
	void applyPenalties(RouteNode node, EdgeData data, CandidatePoint[] p, EdgeSegment[] seg, double[] pen, double[] aug) {
		
		int k = 0;
		// Fills pen[k] with computePenaltyAt for each candidate, passing aug[k] as padding; seg,
		// pen and aug must be at least as long as p. nodeCount tracks the candidates still left.
		nodeCount = p.length;
		
		while (k < p.length) {
			pen[k] = computePenaltyAt(node, data, p[k], seg[k], aug[k]);
			k++;
			nodeCount--;
			
			if (flag) break;
		}
	}
	
	protected double computeCost(RouteNode node) {
		return 0;
	}
	
	protected boolean isEnabled(RouteNode n) {
		return true;
	}
	
	protected void onEvent(LabelItem event) {
	}
	
	protected void onUpdate(RouteCache routeInfos) {
	}

	protected void onReset(EdgeStep layout) {
	}
	
	protected void onEnter(EdgeStep layout) {
	}
	
	protected void onExit(EdgeStep layout) {
	}
	
	protected void onRefresh(EdgeStep layout) {
	}
	
	protected void clearState() {
		context = null;
		layout = null;
	}
	
	void reportDebug(String message, double values, boolean selectedAll) {
	}
	
	void reportPenalty(String name, double penalty, boolean appliedBoost) {
	}
	
	void reportPenalties(String name, double[] values, boolean appliedBoost) {
		
	}

	
}
