/*
 * Holds one candidate result: cost, priority, a validity flag, its items and its segment
 * evaluations. isBetterThan prefers higher cost, then higher priority, then fewer items. For
 * example, with equal cost and priority, 3 items beats 4.
 */
package app.graph.route;

import java.util.ArrayList;

class Solution {

	boolean valid;
	int priority;
	int cost;
	final ArrayList items;
	final Evaluation[] segments;

	Solution(Evaluation[] segments, int cost, int priority, boolean valid, ArrayList items) {
		this.segments = segments;
		this.priority = priority;
		this.valid = valid;
		this.items = items;
		this.cost = cost;
	}
	
	public boolean isBetterThan(Solution offer) {
		if (cost > offer.cost) {
			return true;
		}
		if (cost < offer.cost) {
			return false;
		}
		if (priority > offer.priority) {
			return true;
		}
		if (priority < offer.priority) {
			return false;
		}
		return items.size() < offer.items.size();
	}

	/**
	 * items must hold IndexRange objects; the method returns true at the first active one.
	 */
	public boolean hasActiveItem() {
		boolean interrupted = LayoutStage.flag;
		for(int i = 0; i < items.size(); i++) {
			IndexRange item = (IndexRange)items.get(i);
			boolean active = item.isActive();
			if (interrupted) {
				return active;
			}
			if (active) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isValid() {
		return valid;
	}
	
}
