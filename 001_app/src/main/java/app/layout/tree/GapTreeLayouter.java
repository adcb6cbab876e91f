package app.layout.tree;

import app.graph.Node;

/**
 * Specialized subclass of BaseTreeLayouter that can place labels around the node contexts.
 */
class GapTreeLayouter extends BaseTreeLayouter {

	private double spacingX;

	private double spacingY;

	private final LayoutPlan outer;

	private GapTreeLayouter(final LayoutPlan _outer) {
		outer = _outer;
		spacingX = 2;
		spacingY = 5;
	}

	@Override
	protected NodePlacement createNodeShape(final Node node) {
		final NodePlacement context = super.createNodeShape(node);
		// Labels are placed around the node with a 2 by 5 gap only when labeling is enabled on the
		// outer plan.
		if (LayoutPlan.isLabelingEnabled(outer)) {
			final LabelPlacer placer = new LabelPlacer(node, layoutGraph);
			placer.place(context, (byte) 0, spacingX, spacingY,
					getOrientation(), getAlignment(), getPlacement());
		}
		return context;
	}

	@Override
	protected NodePlacement createNodeUnrouted(final Node node) {
		if (LayoutPlan.isLabelingEnabled(outer)) {
			// Builds the context with label routing switched off for the call.
			super.setRouteLabels(false);
			NodePlacement context = super.createNodeUnrouted(node);
			super.setRouteLabels(true);
			return context;
		} else {
			return super.createNodeUnrouted(node);
		}
	}

	GapTreeLayouter(final LayoutPlan _outer, final GapTreeConstructorMarker x0)
	{
		this(_outer);
	}
}
