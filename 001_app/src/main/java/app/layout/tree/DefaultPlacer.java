package app.layout.tree;

import app.graph.Attributes;
import app.geom.Distance;
import app.graph.Node;
import app.graph.NodeMap;
import app.layout2.LayoutGraph;
import app.layout2.PortConstraint;

/**
 * Default placement strategy, for leaves: places only the node itself and creates no child
 * placer.
 */
public class DefaultPlacer implements LayoutStrategy
{

	public LayoutStage createChildPlacer(BaseTreeLayouter placedBy, LayoutGraph graph1, Node unplacedRoot)
	{
		return null;
	}

	public void prepareNode(Node layoutNode, NodeMap unplacedPlacementInfo)
	{
	}

	/**
	 * The placement of a leaf is its node's own. The arc from the parent reaches the node on the
	 * side the parent lies on (the given direction): a port without a constraint moves to the middle
	 * of that side; where a constrained port lies on another side of the box, the connector leaves
	 * that side, passes the corner and comes out beyond the parent's side, the spacing away from
	 * the box.
	 */
	public NodePlacement computePlacement(Attributes nodeShapes, Attributes subtreeShapes, LayoutGraph graph, Node currentNode, byte direction)
	{
		NodePlacement shape = (NodePlacement) nodeShapes.get(currentNode);
		if (currentNode.getFirstIn() == null || direction < 0)
			return shape;
		leadTo(shape, graph, currentNode, direction, spacing);
		return shape;
	}

	/**
	 * Leads the connector of the node's placement from its port to the side given, around the box.
	 */
	static void leadTo(NodePlacement shape, LayoutGraph graph, Node node, byte direction, double spacing)
	{
		double x = graph.getNodeX(node), y = graph.getNodeY(node);
		double w = graph.getNodeWidth(node), h = graph.getNodeHeight(node);
		double px = shape.getConnectorX(), py = shape.getConnectorY();
		byte portSide = sideOf(px - x, py - y, w, h);
		PortConstraint constraint = PortConstraint.getTargetConstraint(graph, node.getFirstIn());
		if (portSide != direction && (constraint == null || !constraint.isActive()) && shape.getTargetPoints().isEmpty())
		{
			// a free port moves to the middle of the side the parent lies on
			double nx = direction == NodePlacement.WEST ? x : direction == NodePlacement.EAST ? x + w : x + w / 2;
			double ny = direction == NodePlacement.NORTH ? y : direction == NodePlacement.SOUTH ? y + h : y + h / 2;
			graph.setEdgeTargetPoint(node.getFirstIn(), new Distance(nx - graph.getCenterX(node), ny - graph.getCenterY(node)));
			shape.setConnector(nx, ny);
			portSide = direction;
		}
		if (portSide != direction)
		{
			// out of the port's side
			double ox = portSide == NodePlacement.WEST ? x - spacing : portSide == NodePlacement.EAST ? x + w + spacing : px;
			double oy = portSide == NodePlacement.NORTH ? y - spacing : portSide == NodePlacement.SOUTH ? y + h + spacing : py;
			shape.addTargetPoint(ox, oy);
			if ((portSide + 2) % 4 == direction)
			{
				// the opposite side: along a side of the box, past the corner
				if (portSide == NodePlacement.NORTH || portSide == NodePlacement.SOUTH)
					shape.addTargetPoint(x + w + spacing, oy);
				else
					shape.addTargetPoint(ox, y + h + spacing);
			}
			Distance corner = new Distance(shape.getConnectorX(), shape.getConnectorY());
			double tx = direction == NodePlacement.WEST ? x - spacing : direction == NodePlacement.EAST ? x + w + spacing : corner.getX();
			double ty = direction == NodePlacement.NORTH ? y - spacing : direction == NodePlacement.SOUTH ? y + h + spacing : corner.getY();
			shape.addTargetPoint(tx, ty);
		}
		shape.setConnectorDirection(direction);
	}

	/**
	 * The side of the box (of the given size) that the point (relative to the box's corner) lies
	 * nearest to.
	 */
	static byte sideOf(double dx, double dy, double w, double h)
	{
		double north = Math.abs(dy), south = Math.abs(h - dy), west = Math.abs(dx), east = Math.abs(w - dx);
		double min = Math.min(Math.min(north, south), Math.min(west, east));
		if (min == north)
			return NodePlacement.NORTH;
		if (min == south)
			return NodePlacement.SOUTH;
		if (min == west)
			return NodePlacement.WEST;
		return NodePlacement.EAST;
	}

	private double spacing = 10;

	public double getSpacing()
	{
		return spacing;
	}

	/**
	 * How far the connector leads out of the box where it has to go around it.
	 */
	public void setSpacing(double spacing)
	{
		this.spacing = spacing;
	}
}
