package layout.route;

import java.util.ArrayList;

/**
 * One layer of the routed drawing: its index and its boxes (real nodes and the bend nodes of long
 * arcs) in the order of their positions.
 */
class Column extends ArrayList<NodeBox> {
	final int index;

	Column( int index) {
		this.index = index;
	}
}
