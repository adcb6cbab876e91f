package layout.ports.placement;

import app.graph.Node;

/**
 * Switches the layered layout's placement classes read while they run; all off by default.
 */
public final class Config2 {
	public static boolean ENABLED, SINGLE_PASS, X, DEBUG, altFlow, branchFlag, checks, enabled;

	private Config2() {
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
