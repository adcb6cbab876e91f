/*
 * Pairs a reversal flag with a Router. The target counts as set only when the router is non-null
 * and reports a position.
 */
package app.layout.chart;

import app.layout2.Router;

class DirectedTarget {

	private final boolean reversed;
	private final Router target;

	DirectedTarget(boolean reversed, Router target) {
		this.reversed = reversed;
		this.target = target;
	}
	
	public boolean getReversed() {
		return reversed;
	}

	public boolean isTargetSet() {
		return target != null && target.hasPosition();
	}

	static boolean reversedOf(DirectedTarget directedTarget) {
		return directedTarget.reversed;
	}
}
