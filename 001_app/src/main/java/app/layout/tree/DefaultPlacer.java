package app.layout.tree;

import app.graph.Attributes;
import app.graph.Arc;
import app.graph.Node;
import app.graph.NodeMap;
import app.layout2.LayoutGraph;
import app.layout2.PortConstraint;

/**
 * Default placement strategy: places only the node itself and
 * creates no child placer.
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
	 * initOffset must hold the NodeLayout for currentNode. A node with no incoming arc, or a null
	 * constraint, uses flags 0.
	 */
	public NodeLayout computePlacement(Attributes initOffset, Attributes childPorts, LayoutGraph graph, Node currentNode, byte childSpacing)
	{
		NodeLayout info = (NodeLayout) initOffset.get(currentNode);
		SubtreeResult communicator = new SubtreeResult(Matrix2D.IDENTITY, info);
		EdgeRoute portAllocator = new EdgeRoute(communicator, communicator);
		communicator.reset();
		Arc incoming = currentNode.getFirstIn();
		PortConstraint constraint = incoming == null ? PortConstraint.of((byte) 0) : PortConstraint.ofEdge(graph, incoming);
		if (constraint == null)
		{
			constraint = PortConstraint.of((byte) 0);
		}
		// childSpacing 0 to 3 chooses which side closes the allocation: centre, top, right or
		// left. The constraint flags choose the start ports, and unlisted flags set none. Any
		// other childSpacing returns a result with no ports. Every path resets and seals before
		// reading the result.
		switch (childSpacing)
		{
		case 0:
			switch (constraint.getFlags())
			{
			case 2:
				portAllocator.setCenter(0, true);
				portAllocator.setLeft(0, true);
				break;
			case 4:
				portAllocator.setLeft(0, true);
				break;
			case 8:
				portAllocator.setRight(0, true);
				break;
			}
			portAllocator.endCenter(1);
			communicator.reset();
			communicator.seal();
			return communicator.result();
		case 1:
			switch (constraint.getFlags())
			{
			case 1:
				portAllocator.setTop(0, true);
				break;
			case 2:
				portAllocator.setCenter(0, true);
				break;
			case 8:
				portAllocator.setRight(0, true);
				portAllocator.setTop(0, true);
				break;
			}
			portAllocator.endTop(1);
			communicator.reset();
			communicator.seal();
			return communicator.result();
		case 2:
			switch (constraint.getFlags())
			{
			case 1:
				portAllocator.setTop(0, true);
				portAllocator.setRight(1, true);
				break;
			case 4:
				portAllocator.setLeft(0, true);
				break;
			case 8:
				portAllocator.setRight(0, true);
				break;
			}
			portAllocator.endRight(1);
			communicator.reset();
			communicator.seal();
			return communicator.result();
		case 3:
			switch (constraint.getFlags())
			{
			case 1:
				portAllocator.setTop(0, true);
				break;
			case 2:
				portAllocator.setCenter(0, true);
				break;
			case 4:
				portAllocator.setLeft(0, true);
				portAllocator.setTop(0, true);
				break;
			}
			portAllocator.endLeft(1);
			communicator.reset();
			communicator.seal();
			return communicator.result();
		}
		communicator.reset();
		communicator.seal();
		return communicator.result();
	}
}
