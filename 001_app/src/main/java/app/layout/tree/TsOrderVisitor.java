/*
 * Appends each node reported to onVisit to the given bundle in the order reported, ignoring both
 * depths.
 */
package app.layout.tree;

import app.graph.Bundle;
import app.graph.Node;
import app.partition.EdgeVisitor;

class TsOrderVisitor extends EdgeVisitor
{

	private final Bundle tsOrder;
	private final PlacementVisitor visitor;

	TsOrderVisitor(PlacementVisitor visitor, Bundle tsOrder)
	{
		this.visitor = visitor;
		this.tsOrder = tsOrder;
	}

	protected void onVisit(Node node, int newDepth, int oldDepth)
	{
		tsOrder.add(node);
	}
}
