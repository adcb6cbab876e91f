package app.layout.tree;

import app.graph.NodeList;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;
import app.layout2.routing.Keys;

/**
 * visitNode does nothing, so all behaviour comes from Keys.
 */
class ChildrenVisitor extends Keys
{

	private final BaseTreeLayouter layouter;

	ChildrenVisitor(BaseTreeLayouter prepared, CoreLayouter layouter)
	{
		super(layouter);
		this.layouter = prepared;
	}

	protected void visitNode(LayoutGraph graph, NodeList cluster)
	{
	}
}
