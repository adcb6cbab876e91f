package layout.route;

import app.graph.Arc;

/**
 * The box of a bend node, where a long arc crosses a column.
 */
class PortCell extends NodeBox {
	final Arc arc;

	PortCell( int layer, int position, Arc arc) {
		super( layer, position);
		this.arc = arc;
	}
}
