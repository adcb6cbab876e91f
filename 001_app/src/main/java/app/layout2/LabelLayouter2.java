/*
 * Places edge labels by running a chart layouter while end-side data for the arcs is stored as
 * graph attributes. In one path, caller data is registered under a configurable key. In the other,
 * source and target side maps are built from existing attributes and LabelPositioner, and the old
 * attributes are restored afterwards. Both paths run through placeLabelBoxes, which may frame the
 * graph bounds with temporary nodes before calling the chart layouter.
 */
package app.layout2;

import java.awt.Rectangle;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.route.AbstractLabeling;
import app.graph.Node;
import app.layout2.chart.ChartBinder;
import app.layout2.chart.ChartLayouter;
import app.layout2.chart.ChartOptions;

/**
 * <p>The label layouter that uses chart algorithms.</p>
 */
public class LabelLayouter2 implements EdgeLabelPlacer {

	/**
	 * The chart-layouter used by this instance.
	 */
	private ChartLayouter chartLayouter;

	/** Given by {@link #getLayoutObject()} */
	private Object key;

	private boolean enabled;

	private double margin;

	/**
	 * Defaults are chart mode LEVEL with ratio 0.75, the selected-edges key, disabled, and margin
	 * -1. At that margin placeLabelBoxes computes negative padding and adds no frame nodes.
	 */
	public LabelLayouter2() {
		ChartOptions c = new ChartOptions();
		c.setMode(LEVEL);
		c.setRatio(0.75);

		chartLayouter = new ChartLayouter();
		chartLayouter.setOptions(c);

		key = CoreLayouter.SELECTED_EDGES_KEY;
		enabled = false;
		margin = -1.0;
	}

	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean booleans) {
		this.enabled = booleans;
	}
	public Object getLayoutObject() {
		return key;
	}
	public void setLayoutObject(Object object) {
		this.key = object;
	}
	public ChartLayouter getLayoutGraph() {
		return chartLayouter;
	}
	public void setLayoutGraph(ChartLayouter chartLayouter) {
		this.chartLayouter = chartLayouter;
	}
	public double getMargin() {
		return margin;
	}
	public void setMargin(double margin) {
		this.margin = margin;
	}

	/**
	 * When enabled, targetDirs goes to applyLabels under key, and the method returns if
	 * LayoutGraph.flag is 0. Otherwise the side-map path runs, with targetDirs as the fixed-edge
	 * marks; sourceDirs is not read.
	 */
	public void placeLabels(LayoutGraph layout, Attributes sourceDirs,
			Attributes targetDirs) {
		if (enabled) {
			applyLabels(layout, targetDirs);
			if (LayoutGraph.flag == 0)
				return;
		}
		placeLabels(layout, targetDirs);
	}

	/**
	 * The key is passed to the core layouter and the binder only when their types accept it. The
	 * attributes are removed after the run so they do not outlive it.
	 */
	private void applyLabels(LayoutGraph layout, Attributes targetDirs) {
		layout.setAttributes(key, targetDirs);
		CoreLayouter coreLayouter = chartLayouter.getCoreLayouter();
		if (coreLayouter instanceof ChartOptions) {
			((ChartOptions) coreLayouter).setKey(key);
		} else if (coreLayouter instanceof AbstractLabeling) {
			((AbstractLabeling) coreLayouter).registerKey(key);
		}
		CoreLayouter coreLayouter2 = chartLayouter.getBinder();
		if (coreLayouter2 instanceof ChartBinder) {
			((ChartBinder) coreLayouter2).setKey(key);
		}
		placeLabelBoxes(layout);
		layout.removeAttributes(key);
	}

	private void placeLabels(LayoutGraph layout, Attributes fixedEdges) {
		int bb = LayoutGraph.flag;
		Attributes targetDirs = layout.getAttributes(LayoutKeys.TARGET_KEY);
		Attributes sourceDirs = layout.getAttributes(LayoutKeys.SOURCE_KEY);

		CapacityMap sourceMap = layout.newCapacityMap();
		CapacityMap targetMap = layout.newCapacityMap();

		LabelPositioner finder = new LabelPositioner();

		ArcIterator netEdges = layout.newArcIterator();
		while (true) {
			if (netEdges.hasCurrent()) {
				Arc arc = netEdges.getNode();

				// An existing side attribute takes precedence. Otherwise a side is computed only
				// for arcs not marked in fixedEdges, so a fixed arc without an attribute gets no
				// entry.
				boolean specified = fixedEdges.getBool(arc);
				if (bb != 0)
					break;
				Object object1 = sourceDirs != null ? sourceDirs.get(arc) : null;
				if (object1 != null) {
					sourceMap.set(arc, object1);
				} else if (!specified) {
					sourceMap.set(arc, finder.findSide(layout, (arc),
							true, false));
				}
				Object object2 = targetDirs != null ? targetDirs.get(arc) : null;
				if (object2 != null) {
					targetMap.set(arc, object2);
				} else if (!specified) {
					targetMap.set(arc, finder.findSide(layout, (arc),
							false, false));
				}
				netEdges.next();
				continue;
			}
			// The temporary maps replace the attributes only for the chart run. They are then
			// removed and disposed, and any original attributes are put back.
			layout.setAttributes(LayoutKeys.SOURCE_KEY, sourceMap);
			layout.setAttributes(LayoutKeys.TARGET_KEY, targetMap);

			placeLabelBoxes(layout);

			layout.removeAttributes(LayoutKeys.TARGET_KEY);
			layout.removeAttributes(LayoutKeys.SOURCE_KEY);
			layout.disposeCapacityMap(targetMap);
			layout.disposeCapacityMap(sourceMap);
			break;
		}
		if (sourceDirs != null) {
			layout.setAttributes(LayoutKeys.SOURCE_KEY, sourceDirs);
		}
		if (targetDirs != null) {
			layout.setAttributes(LayoutKeys.TARGET_KEY, targetDirs);
		}
	}

	/**
	 * Frames the layout bounds with temporary dummy nodes,
	 * runs the chart layouter and removes the dummy nodes again.
	 */
	private void placeLabelBoxes(LayoutGraph layout) {
		Rectangle lb = layout.computeBounds();

		double w = lb.width, h = lb.height,
		ratio = h != 0.0 ? w / h : 1.0;
		double x = 0.0, y = 0.0;
		// Padding keeps the aspect ratio. With w = 200, h = 100 and margin 0.1, the ratio is 2, so
		// y = 10 and x = ((20 + 100)·2 - 200)/2 = 20, giving a 240 by 120 frame. With margin -1, y
		// = -100 and x = -200.
		if (ratio > 1.0) {
			y = margin * h;
			x = ((2.0 * y + h) * ratio - w) / 2.0;

			if (LayoutGraph.flag != 0) {
				x = margin * w;
				y = ((2.0 * x + w) / ratio - h) / 2.0;
			}
		} else {
			x = margin * w;
			y = ((2.0 * x + w) / ratio - h) / 2.0;
		}
		Node box1 = null, box2 = null, box3 = null, box4 = null;
		// Boxes 1 and 2 need y >= 0 and differ only in their second setNodeSizeXY value: lb.y - y
		// - 10 above, lb.y + h + y below. Boxes 3 and 4 likewise need x >= 0.
		if (y >= 0.0) {
			double hw = Math.max(x, 0.0);
			box1 = layout.createNode();
			layout.setNodeLocation(box1, w + 2.0 * hw + 20.0, 10.0);
			layout.setNodeSizeXY(box1, lb.x - hw - 10.0, lb.y - y - 10.0);

			box2 = layout.createNode();
			layout.setNodeLocation(box2, w + 2.0 * hw + 20.0, 10.0);
			layout.setNodeSizeXY(box2, lb.x - hw - 10.0, lb.y + h + y);
		}
		if (x >= 0.0) {
			double hh = Math.max(y, 0.0);
			box3 = layout.createNode();
			layout.setNodeLocation(box3, 10.0, h + 2.0 * hh);
			layout.setNodeSizeXY(box3, lb.x - x - 10.0, lb.y - hh);

			box4 = layout.createNode();
			layout.setNodeLocation(box4, 10.0, h + 2.0 * hh);
			layout.setNodeSizeXY(box4, lb.x + w + x, lb.y - hh);
		}
		// During the run the label attributes are wrapped in an IntPair with this instance, and
		// the original is restored afterwards.
		Attributes labelDirs = layout.getAttributes(LayoutKeys.LABEL_KEY);
		if (labelDirs != null) {
			layout.setAttributes(LayoutKeys.LABEL_KEY, new IntPair(
					this, labelDirs));
		}
		chartLayouter.doLayout(layout);
		if (labelDirs != null) {
			layout.setAttributes(LayoutKeys.LABEL_KEY, labelDirs);
		}
		if (box4 != null) {
			layout.removeNode(box4);
		}
		if (box3 != null) {
			layout.removeNode(box3);
		}
		if (box2 != null) {
			layout.removeNode(box2);
		}
		if (box1 != null) {
			layout.removeNode(box1);
		}
	}

	private static final boolean FLAG_A = false;
	private static final boolean FLAG_B = true;
	private static final boolean FLAG_C = false;

	private static final byte LEVEL = 1;
}
