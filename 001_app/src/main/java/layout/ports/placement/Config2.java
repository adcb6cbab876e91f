package layout.ports.placement;

import app.graph.Node;

/**
 * Switches the layered layout's placement classes read while they run; all off by default.
 */
public final class Config2 {
	public static boolean ENABLED, SINGLE_PASS, X, DEBUG, altFlow, branchFlag, checks, enabled;

	/**
	 * The graph key of the box (an {@code app.geom.Bounds}) whose half width the same-layer edges at
	 * a node of kind 15 keep clear ({@link SameLayerEdgeRouter}); nothing sets one.
	 */
	static final Object BOUNDS_KEY = "layout.ports.placement.Config2.BOUNDS_KEY";

	private Config2() {
	}

	/**
	 * The width of an arc: its thickness.
	 */
	static double edgeWidth(EdgeDirection edge) {
		return edge.getThickness();
	}

	/**
	 * How far a node of an arc reaches to each side of the arc: half the arc's thickness, 0 for a
	 * node that stands for no arc.
	 */
	static double distanceOf(Node node, PortInfo info, NodeEdgeInfoProvider provider) {
		EdgeDirection edge = info.getArc() == null ? null : provider.getEdgeInfo(info.getArc());
		return edge == null ? 0.0 : edge.getThickness() / 2.0;
	}
}
