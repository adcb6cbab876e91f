/*
 * Holds per-arc processing state: the arc, fixed at construction, and a neighbor list that stays
 * null until setNeighbors. It also keeps three boolean flags and a depth, starting false and zero,
 * all reached through plain accessors.
 */
package app.layout2;

import java.util.ArrayList;

import app.graph.Arc;

/**
 * State information kept for an arc during processing.
 */
class NodeState {
	private final Arc node;
	private ArrayList neighbors;
	private boolean marked, processed, visited;
	private int depth;

	NodeState(Arc node) {
		this.node = node;
	}

	public Arc getNode() {
		return node;
	}

	ArrayList getNeighbors() {
		return neighbors;
	}
	void setNeighbors(ArrayList neighbors) {
		this.neighbors = neighbors;
	}
	boolean isVisited() {
		return visited;
	}
	void setVisited(boolean booleans) {
		this.visited = booleans;
	}
	void setMarked(boolean marked) {
		this.marked = marked;
	}
	boolean isMarked() {
		return marked;
	}
	void setProcessed(boolean processed) {
		this.processed = processed;
	}
	boolean isProcessed() {
		return processed;
	}
	void setDepth(int depth) {
		this.depth = depth;
	}
	int getDepth() {
		return depth;
	}
}
