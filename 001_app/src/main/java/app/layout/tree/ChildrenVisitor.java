package app.layout.tree;

import app.graph.NodeList;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;
import app.layout2.routing.GroupWiseStage;

/**
 * A group-wise stage whose turns do nothing: only the group nodes take the boxes of their content.
 */
class ChildrenVisitor extends GroupWiseStage
{

	private final BaseTreeLayouter layouter;

	ChildrenVisitor(BaseTreeLayouter prepared, CoreLayouter layouter)
	{
		super(layouter);
		this.layouter = prepared;
	}

	protected void layoutNodes(LayoutGraph graph, NodeList cluster)
	{
	}
}
