package app.algorithm;

import app.config.AbstractFilter;
import app.geom.Distance;
import app.graph.Node;
import app.layout2.ports.placement.PortPlacement;
import app.overlay.EditableValue;

/**
 * A lookup that provides each node with a copy of the given port placement.
 * <p/>
 * The offset of the copy depends on the ratio of the given placement and the node height,
 * the side is the given port side.
 */
class GridPortAssigner extends AbstractFilter
{
	private final PortPlacement placement;
	private final EditableValue graph;
	private final byte gridPortAssignment;

	private final AbstractAlgorithm outer;

	/**
	 * Create a new grid port assigner.
	 *
	 * @param placement     a port placement to copy
	 * @param graph         the graph
	 * @param portSide      the byte representation of the shared side of all ports
	 */
	GridPortAssigner(AbstractAlgorithm outer, PortPlacement placement, EditableValue graph, byte portSide)
	{
		this.outer = outer;
		this.placement = placement;
		this.graph = graph;
		gridPortAssignment = portSide;
	}

	/**
	 * Return a port placement for the given node.
	 *
	 * @return a port placement for a node, <code>null</code> for other keys.
	 */
	public Object get(Object key)
	{
		// Keys that are not nodes get null.
		if (key instanceof Node)
		{
			Node node = (Node) key;

      // A new placement is built on every call, so no node shares a mutable instance with another
      // or with the source placement.
      PortPlacement result = new PortPlacement();
      result.setRatio(placement.getRatio());
      result.setLength(placement.getLength());
      result.setOffsetRatio(placement.getOffsetRatio());
      result.setSpan(placement.getSpan());

      // Vertical offset from the node centre: (ratio - 0.5) * node height. For example, ratio 0.75
      // and height 40 give 10; ratio 0.5 gives 0.
      Distance d = new Distance(0, (placement.getRatio() - 0.5d) * graph.getNodeHeight(node));
			result.setOffset(d);
			result.setSide(gridPortAssignment);

			return result;
		}

		return null;
	}
}
