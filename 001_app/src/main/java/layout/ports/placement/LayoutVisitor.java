/*
 * A callback that takes a layout graph, an edge info provider and two Rows.
 */
package layout.ports.placement;

import app.layout2.LayoutGraph;

public interface LayoutVisitor {
	void visit(final LayoutGraph p0, final NodeEdgeInfoProvider p1, final Rows p2, final Rows p3);
}
