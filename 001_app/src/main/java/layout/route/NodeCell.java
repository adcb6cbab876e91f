package layout.route;

import app.graph.Node;

/**
 * The box of a real node in its column.
 */
class NodeCell extends NodeBox {
	final Node node;

	NodeCell( int layer, int position, Node node) {
		super( layer, position);
		this.node = node;
	}
}
