/*
 * Lays out a graph's nodes through the shared CoreCriterion after setting it to mode 3, and
 * accepts every graph.
 */
package app.layout.chart;

import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;

class DefaultLayout implements CoreLayouter {

	private final CoreCriterion criterion;

	DefaultLayout(CoreCriterion core) {
		criterion = core;
	}

	public boolean canLayout(LayoutGraph lv) {
		return true;
	}

	public void doLayout(LayoutGraph lv) {
		CoreCriterion.applyMode(criterion, (byte) 3);
		CoreCriterion.layoutNodes(criterion, lv);
	}
}
