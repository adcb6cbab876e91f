/*
 * Holds WeightedEntry objects in two lists: one kept ascending by the lower end of each entry's
 * bounds, the other ascending by the upper end. It also holds empty pending and results lists.
 * After clear() drops all four lists, insert does nothing.
 */
package app.graph.route;

import app.geom.Rect;
import java.util.ArrayList;

/**
 * CandidateList keeps entries sorted by the lower and by the upper end
 * of their bounds.
 *
 */
class CandidateList {
	NodeBox owner;
	ArrayList results;
	ArrayList sortedByLength;
	ArrayList pending;
	ArrayList sortedByWidth;
	boolean flagged;
	boolean visited;


	CandidateList(NodeBox idx, boolean xOriented, ArrayList entries1, ArrayList entries2) {
		this.sortedByWidth = entries1;
		this.sortedByLength = entries2;
		this.owner = idx;
		pending = new ArrayList();
		results = new ArrayList();
		flagged = xOriented;
		visited = false;
	}


	void clear() {
		sortedByWidth = null;
		sortedByLength = null;
		pending = null;
		results = null;
	}


	/**
	 * Each list is scanned from the front, and the entry goes in after every entry whose key is
	 * less than or equal to its own, so ties keep their insertion order. For example, lower ends
	 * [1,3,3,5] with a new lower end of 3 give index 3.
	 */
	void insert(WeightedEntry entry) {
		if (sortedByWidth == null || sortedByLength == null) {
			return;
		}
		Rect rect = entry.getBounds();
		double d = rect.getMin();
		int i = 0;
		double bound;
		while (true) {
			if (i < sortedByWidth.size()) {
				bound = ((WeightedEntry) sortedByWidth.get(i)).getBounds().getMin();
				if (LayoutStage.flag) {
					break;
				}
				if (!(bound > d)) {
					i++;
					if (!LayoutStage.flag) {
						continue;
					}
				}
			}
			sortedByWidth.add(i, entry);
			bound = rect.getMax();
			break;
		}
		double d2 = bound;
		int y = 0;
		while (true) {
			if (y < sortedByLength.size()) {
				if (LayoutStage.flag) {
					break;
				}
				if (!(((WeightedEntry) sortedByLength.get(y)).getBounds().getMax() > d2)) {
					y++;
					if (!LayoutStage.flag) {
						continue;
					}
				}
			}
			break;
		}
		sortedByLength.add(y, entry);
	}
}
