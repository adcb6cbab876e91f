/*
 * Extends a graph arc with the parts of a routing cost plus bookkeeping fields (rank, count,
 * locked, reversed, dirty). Route code reads and writes them through static accessors, and each
 * setter returns the value it stored. getPrev totals seven of the cost parts; baseCost is stored
 * separately and is not part of that total.
 */
package app.graph.route;

import app.graph.Arc;
import app.graph.Graph;
import app.graph.Node;

class CostState extends Arc {
	private double baseCost;
	private double lengthCost;
	private double bendCost;
	private double angleCost;
	private double labelCost;
	private double crossCost;
	private double spaceCost;
	private double extraCost;
	private boolean locked;
	private boolean reversed;
	private boolean dirty;
	private int rank;
	private int count;

	/**
	 * Adds the length, bend, cross, label, space, angle and extra costs; if all are zero except
	 * extra at 2.5, the result is 2.5 whatever baseCost holds.
	 */
	double getPrev() {
		return this.lengthCost + this.bendCost + this.crossCost + this.labelCost + this.spaceCost + this.angleCost + this.extraCost;
	}

	CostState(Graph graph, Node source, Arc sourceEdge, Node target, Arc targetEdge, int sourceIndex, int targetIndex) {
		super(graph, source, sourceEdge, target, targetEdge, sourceIndex, targetIndex);
	}

	static double setSpaceCost(CostState state, double value) {
		state.spaceCost = value;
		return value;
	}

	static double setCrossCost(CostState state, double value) {
		state.crossCost = value;
		return value;
	}

	static double setExtraCost(CostState state, double value) {
		state.extraCost = value;
		return value;
	}

	static double getBaseCost(CostState state) {
		return state.baseCost;
	}

	static boolean isReversed(CostState state) {
		return state.reversed;
	}

	static double setBendCost(CostState state, double value) {
		state.bendCost = value;
		return value;
	}

	static double setLengthCost(CostState state, double value) {
		state.lengthCost = value;
		return value;
	}

	static int getRank(CostState state) {
		return state.rank;
	}

	static boolean isLocked(CostState state) {
		return state.locked;
	}

	static boolean isDirty(CostState state) {
		return state.dirty;
	}

	static boolean setDirty(CostState state, boolean value) {
		state.dirty = value;
		return value;
	}

	static double setAngleCost(CostState state, double value) {
		state.angleCost = value;
		return value;
	}

	static double setLabelCost(CostState state, double value) {
		state.labelCost = value;
		return value;
	}

	static int getCount(CostState state) {
		return state.count;
	}

	static double setBaseCost(CostState state, double value) {
		state.baseCost = value;
		return value;
	}

	static int setCount(CostState state, int value) {
		state.count = value;
		return value;
	}

	/**
	 * Post-increment: with count at 3 this returns 3 and leaves count at 4.
	 */
	static int nextCount(CostState state) {
		return state.count++;
	}

	static double getSpaceCost(CostState state) {
		return state.spaceCost;
	}

	static boolean setLocked(CostState state, boolean value) {
		state.locked = value;
		return value;
	}

	static int setRank(CostState state, int value) {
		state.rank = value;
		return value;
	}

	static boolean setReversed(CostState state, boolean value) {
		state.reversed = value;
		return value;
	}
}
