/*
 * Extends a graph node with search bookkeeping: the best cost found so far, pending and finished
 * flags, and a candidate set of port constraints. The best cost starts at Double.MAX_VALUE, so any
 * real cost beats it. Static accessors read and write these fields, and each setter returns the
 * value it stored.
 */
package app.graph.route;

import app.graph.Graph;
import app.graph.Node;

class ExpansionState extends Node {
	private double bestCost = Double.MAX_VALUE;
	private boolean pending;
	private boolean finished;
	private PortConstraints candidate;

	ExpansionState(Graph graph) {
		super(graph);
	}

	static PortConstraints getCandidate(ExpansionState state) {
		return state.candidate;
	}

	static PortConstraints setCandidate(ExpansionState state, PortConstraints candidate) {
		state.candidate = candidate;
		return candidate;
	}

	static double setBestCost(ExpansionState state, double cost) {
		state.bestCost = cost;
		return cost;
	}

	static boolean setFinished(ExpansionState state, boolean finished) {
		state.finished = finished;
		return finished;
	}

	static double getBestCost(ExpansionState state) {
		return state.bestCost;
	}

	static boolean isPending(ExpansionState state) {
		return state.pending;
	}

	static boolean setPending(ExpansionState state, boolean pending) {
		state.pending = pending;
		return pending;
	}

	static boolean isFinished(ExpansionState state) {
		return state.finished;
	}
}
