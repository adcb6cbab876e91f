/*
 * On routeEdges, assigns the view transform to the nodes below the root in the first map, walking
 * out-arcs depth first. The other two maps are not touched, and finish does nothing.
 */
package app.layout.tree;

import app.graph.Arc;
import app.graph.Node;
import app.graph.NodeMap;

class RootChildVisitor implements LayoutStage
{

	private final Node currentRoot;
	private final ViewTransform viewTransform;

	RootChildVisitor(ViewTransform viewTransform, Node currentRoot)
	{
		this.viewTransform = viewTransform;
		this.currentRoot = currentRoot;
	}

	public void routeEdges(NodeMap nodeMap1, NodeMap removed, NodeMap already)
	{
		visitChildren(currentRoot, nodeMap1);
	}

	/**
	 * The recursion expects the out-arcs to form a tree; a cycle would never end.
	 */
	private void visitChildren(Node parent, NodeMap nodeMap1)
	{
		for (Arc out = parent.getFirstOut(); out != null; out = out.nextOut())
		{
			final Node target = out.getTarget();
			nodeMap1.set(target, viewTransform);
			visitChildren(target, nodeMap1);
			if (LayoutFlags.debugFlag != 0) break;
		}
	}

	public void finish()
	{
	}


}
