package app.algorithm;

import app.layout.tree.Mapping;
import app.layout.tree.PlacementStrategy;
import app.partition.Trees;

/**
 * Layout step that assigns a single mapping to the root and all of its descendants.
 */
class SingleLayerStep extends AbstractTreeLayout
{
	protected void initLayoutData()
	{
		super.initLayoutData();

		Mapping mapping = new Mapping();
		mapping.setPlacement(PlacementStrategy.DEFAULT);
		mapping.setLevel(1);

		// One mapping instance is shared by the root and every descendant.
		setNodeAndChildrenData(Trees.findRoot(graph), mapping);
	}
}
