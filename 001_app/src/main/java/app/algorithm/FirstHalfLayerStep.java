package app.algorithm;

import app.graph.Arc;
import app.graph.Node;
import app.layout.tree.Matrix2D;
import app.layout.tree.OrthogonalRouter;
import app.layout.tree.PlacementStrategy;
import app.layout.tree.SubtreeLayout;
import app.layout2.LayoutGraph;
import app.partition.Trees;

/**
 * Layout step that gives the first half of the root's children the vertically oriented
 * layout and the remaining children the horizontally oriented layout.
 *
 */
class FirstHalfLayerStep extends AbstractTreeLayout
{
	protected void initLayoutData()
	{
		super.initLayoutData();

		Node root = Trees.findRoot(graph);

		OrthogonalRouter vert = new OrthogonalRouter(Matrix2D.ROTATE_180);
		vert.setPlacement(PlacementStrategy.DEFAULT);
		OrthogonalRouter horiz = new OrthogonalRouter();
		horiz.setPlacement(PlacementStrategy.DEFAULT);

		// Put the vertically oriented stuff at top level
		setNodeData(root, new SubtreeLayout(Matrix2D.IDENTITY, vert, horiz));

		// Integer division: 5 children put the first 2 on the vertical layout and the other 3 on
		// the horizontal one. With 0 or 1 children, no child is vertical.
		int initialHorizontal = root.getOutDegree() / 2;

		// Children are roots for orthogonal layouts
		graph = (LayoutGraph) root.getGraph();
		int n = 0;
		// n counts children in the order they are visited, so the split follows that order.
		for (Arc a = root.getFirstOut(); a != null; a = a.nextOut())
		{
			Node child = a.getTarget();
			if (n < initialHorizontal)
			{
				setNodeAndChildrenData(child, vert);
				// In test mode the first child also receives the horizontal layout, after the
				// vertical one.
				if (AbstractAlgorithm.testMode)
					setNodeAndChildrenData(child, horiz);
			}
			else
			{
				setNodeAndChildrenData(child, horiz);
			}
			n++;
			
			// In test mode only the first child is handled.
			if (AbstractAlgorithm.testMode)
				break;
		}

	}
}
