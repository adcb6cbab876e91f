package layout.ports.placement;

import app.geom.SideProfile;
import app.graph.Arc;
import app.graph.Node;
import app.graph.Slot;

/**
 * The layout data of a node of the graph that is laid out in layers.
 */
public interface PortInfo {
	/**
	 * The kind of the node (1: a bend node of a long arc).
	 */
	byte getKind();

	byte getSide();

	/**
	 * The swim lane of the node, or null.
	 */
	Layer getLayer();

	Arc getArc();

	Node getNode();

	Slot getSlot();

	Object getKey();

	Node getGroupNode();

	Rows getRows();

	Node getParent();

	int getIndex();

	/**
	 * The index of the node's layer.
	 */
	int getRank();

	/**
	 * The number of arcs to nodes of the same layer; getSlot holds the first of them.
	 */
	int edgeCount();

	/**
	 * The interval the node covers on a side (0 to 3), or null before it is made.
	 */
	SideProfile getSegment(int side);

	/**
	 * The room the node keeps from its neighbours in the layer, or null for none of its own
	 * (the placement then keeps its default); no layout node is given one.
	 */
	default Margin getMargin() {
		return null;
	}
}
