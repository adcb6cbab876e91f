package app.layout2;

import app.graph.ArcIterator;
import app.graph.EdgeList;
import app.graph.Node;
import app.geom.Bounds;
import app.geom.Distance;
import app.geom.DoubleRect;

/**
 * A label model that places a node label depending on the
 * positions of the neighbors of the associated node.
 */
public class DynamicModel implements LabelModel {

	/**
	 * The graph providing the node geometry.
	 */
	private LayoutGraph layout;

	/**
	 * Node whose neighbors define the direction in which the label is moved.
	 */
	private Node graph;

	/**
	 * Set to true while a label position is being computed.
	 */
	private boolean placing;

	/**
	 * Constructs an instance of DynamicModel.
	 * @param layout the associated LayoutGraph-instance
	 * @param g the Node-object used for calculation of label-movements
	 */
	public DynamicModel(LayoutGraph layout, Node g) {
		this.layout = layout;
		this.graph = g;
	}

	/**
	 * No selection value is kept, because createLabelBounds reads only the label size, the node
	 * layout and the graph.
	 */
	public Object createInitialValue() {
		return null;
	}

	/**
	 * Computes the label bounds. The label is centered on the node or,
	 * if the associated node has edges, moved away from its neighbors.
	 * @param labelSize the original size of the label
	 * @param nodeLayout the node-descriptor
	 * @param selectValue unused value
	 * @return a rectangle defining the final label-position
	 */
	public DoubleRect createLabelBounds(Bounds labelSize,
			NodeLayout nodeLayout, Object selectValue) {
		int bb = LayoutGraph.flag;
		// Centers the label in the node. For node x 0, node width 40 and label width 10, x is 15.
		double x = nodeLayout.getX() + (nodeLayout.getWidth() - labelSize.getWidth()) / 2.0;
		double y = nodeLayout.getY() + (nodeLayout.getHeight() - labelSize.getHeight()) / 2.0;

		Node g = graph;
		// The placing flag makes a re-entrant call return the centered position. The finally block
		// clears the flag even if the neighbor walk throws.
		if (!placing && g != null && g.getDegree() > 0) {
			placing = true;
			try {
				double xr = 0.0, yr = 0.0;
				ArcIterator it = g.newLinkedCursor();
				while (true) {
					if (it.hasCurrent()) {
						Node g2 = it.getNode().opposite(g);

						// Sums the vectors from each neighbor's center to this node's center. The
						// sum is then divided by the degree.
						xr += layout.getCenterX(g) - layout.getCenterX(g2);
						yr += layout.getCenterY(g) - layout.getCenterY(g2);

						it.next();
						if (bb == 0)
							continue;
					} else {
						xr /= g.getDegree();
						yr /= g.getDegree();
					}
					// If the neighbor vectors cancel there is no direction to move in, so the
					// label stays centered.
					if (xr == 0.0 && yr == 0.0)
						break;
					double mag = Math.sqrt(xr * xr + yr * yr), radius = Math.sqrt(
							layout.getNodeHeight(g) * layout.getNodeHeight(g)
							+ layout.getNodeWidth(g) * layout.getNodeWidth(g));

					// Moves the label along the unit direction by the node's diagonal plus 10. For
					// a 30 by 40 node that distance is 60. Both return paths add the label height
					// to y.
					Distance p = new Distance(x + xr * (radius + 10.0) / mag,
							y + yr * (radius + 10.0) / mag + labelSize.getHeight());
					return new DoubleRect(p, labelSize);
				}
			} finally {
				placing = false;
			}
		}
		return new DoubleRect(
			new Distance(x, y + labelSize.getHeight()), labelSize);
	}

	public Object toLabelValue(DoubleRect bounds, NodeLayout nodeLayout) {
		return null;
	}

	public EdgeList createLabelList(GraphSource pitem, NodeLayout nodeLayout) {
		EdgeList list = new EdgeList();
		DoubleRect bounds = createLabelBounds(
			pitem.getLabelModel().getBounds(), nodeLayout, null);
		list.add(new NodePorts(bounds, null, pitem, false));
		return list;
	}
}
