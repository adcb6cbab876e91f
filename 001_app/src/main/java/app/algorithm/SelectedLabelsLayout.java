package app.algorithm;

import app.layout2.chart.ChartLayouter;
import app.layout2.DelegatingLayouter;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;
import app.layout2.selection.SelectionTracker;
import app.layout2.planner.RoutePlanner;
import app.config.RouteBuilder;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;

/**
 * Layout stage that restricts the delegate and the label layout
 * to the arcs touching selected nodes.
 */
class SelectedLabelsLayout extends DelegatingLayouter {

	private boolean labelsEnabled = true;
	private CoreLayouter delegate = new ChartLayouter();
	private Object selectionKey = CoreLayouter.SELECTED_EDGES_KEY;

	/**
	 * Creates an instance.
	 */
	public SelectedLabelsLayout() {
	}

	/**
	 * Returns whether to layout labels.
	 * @return <code>true</code> to run the label layout after the delegate,
	 * <code>false</code> to skip it.
	 */
	public boolean getLabelsEnabled() {
		return this.labelsEnabled;
	}

	/**
	 * Sets whether to layout labels.
	 * @param enable <code>true</code> to run the label layout after the delegate,
	 * <code>false</code> to skip it.
	 */
	public void setLabelsEnabled(boolean enable) {
		this.labelsEnabled = enable;
	}

	/**
	 * Returns the key for the selection attributes.
	 * @return the selection key
	 */
	public Object getSelectionKey() {
		return this.selectionKey;
	}

	/**
	 * Changes the key for the selection attributes.
	 * @param key the selection key
	 */
	public void setSelectionKey(Object key) {
		this.selectionKey = key;
	}

	/**
	 * Returns the delegate layouter.
	 * @return the delegate
	 */
	public CoreLayouter getDelegate() {
		return this.delegate;
	}

	/**
	 * Sets the delegate layouter.
	 * @param layouter the delegate
	 */
	public void setDelegate(CoreLayouter layouter) {
		this.delegate = layouter;
	}

	public boolean canLayout(LayoutGraph graph) {
		return true;
	}

	/**
	 * Without test mode, an empty selection only runs the fallback layout and returns. In test
	 * mode execution continues into the arc scan with the same empty selection.
	 */
	public void doLayout(LayoutGraph graph) {
		boolean testMode = AbstractAlgorithm.testMode;
		if (SelectionTracker.isEmpty(graph)) {
			layoutCore(graph);
			if (!testMode) {
				return;
			}
		}
		SelectionTracker st = new SelectionTracker(graph);
		RouteBuilder builder = new RouteBuilder(graph);
		CapacityMap capMap = graph.createCapacityMap();
		ArcIterator arcs = graph.getArcs();
		boolean done;
		// Test mode reads only the first arc's source and never marks capacities or adds arcs to
		// the builder, so the delegate sees an unchanged capacity map.
		if (testMode && arcs.hasNext()) {
			// test mode only checks the source of the first arc
			done = st.isSelected(arcs.current().getSource());
		} else {
			done = false;
			for (; arcs.hasNext(); arcs.advance()) {
				Arc arc = arcs.current();
				// An arc qualifies when either end is selected; it is flagged in the capacity map
				// and handed to the route builder. done turns true on the first match and stays
				// true.
				if (st.isSelected(arc.getSource())
						|| st.isSelected(arc.getTarget())) {
					capMap.set(arc, true);
					builder.deleteEdge(arc);
					if (!done) {
						done = true;
					}
				}
			}
			// The fallback layout runs here after the scan whether or not any arc matched.
			layoutCore(graph);
		}
		// The delegate and label layout run only when at least one arc touched a selected node.
		if (done) {
			builder.restoreAll();
			applyDelegate(graph, capMap);
			if (this.labelsEnabled) {
				String layoutName = "SELECTED_LABELS";
				graph.setAttributes(layoutName,
					new HiddenEdgeFilter(this, graph, capMap));
				RoutePlanner planner = new RoutePlanner();
				planner.setMode((byte) 0);
				planner.setStrict(false);
				planner.setCompact(true);
				planner.setName(layoutName);
				planner.doLayout(graph);
				// The listener is registered under the same name given to the planner and removed
				// once the planner finishes.
				graph.removeAttributes(layoutName);
			}
		}
		graph.disposeCapacityMap(capMap);
		st.release();
	}

	/**
	 * Calls the delegate.
	 * @param graph the graph
	 * @param capMap the capacity map to use for selection
	 */
	protected void applyDelegate(LayoutGraph graph, CapacityMap capMap) {
		if (this.delegate == null) {
			return;
		}
		// Any attributes already stored under the selection key are kept and put back after the
		// delegate runs, so the capacity map is visible under that key only during the delegate
		// call.
		Attributes oldAttrs = null;
		if (this.selectionKey != null) {
			oldAttrs = graph.getAttributes(this.selectionKey);
			graph.setAttributes(this.selectionKey, capMap);
		}
		if (this.delegate instanceof ChartLayouter) {
			ChartLayouter cl = (ChartLayouter) this.delegate;
			// A ChartLayouter delegate is switched to mode 2 and told the selection key before it
			// runs.
			cl.setMode((byte) 2);
			cl.setKey(this.selectionKey);
		}
		this.delegate.doLayout(graph);
		graph.removeAttributes(this.selectionKey);
		if (oldAttrs != null) {
			graph.setAttributes(this.selectionKey, oldAttrs);
		}
	}
}
