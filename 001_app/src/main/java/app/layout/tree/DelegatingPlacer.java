package app.layout.tree;

import app.graph.Attributes;
import app.graph.Node;
import app.graph.NodeMap;
import app.layout2.LayoutGraph;

/**
 * Delegates node preparation and placement to a group placer and keeps a secondary placer: its
 * child placer bundles the node's out-arcs by their source group (graph attribute
 * LayoutKeys.SOURCE_GROUP_KEY) at one new node per group, which the secondary placer lays out.
 */
public class DelegatingPlacer implements LayoutStrategy
{
	private final LayoutStrategy groupPlacer;
	private final LayoutStrategy secondaryPlacer;

	/**
	 * Only groupPlacer is required. secondaryPlacer may be null and is reachable only through
	 * secondaryOf.
	 */
	public DelegatingPlacer(LayoutStrategy groupPlacer, LayoutStrategy secondaryPlacer)
	{
		if (groupPlacer == null)
		{
			throw new IllegalArgumentException("Group placer must not be null!");
		}
		this.groupPlacer = groupPlacer;
		this.secondaryPlacer = secondaryPlacer;
	}

	public void prepareNode(Node forNode, NodeMap edgeMap)
	{
		groupPlacer.prepareNode(forNode, edgeMap);

	}

	public NodePlacement computePlacement(Attributes layouts, Attributes nodeMap, LayoutGraph graph, Node currentNode, byte policy)
	{
		return groupPlacer.computePlacement(layouts, nodeMap, graph, currentNode, policy);
	}

	/**
	 * Child placement is not delegated: the route builder receives this placer itself.
	 */
	public LayoutStage createChildPlacer(BaseTreeLayouter context, LayoutGraph graph, Node currentRoot)
	{
		return new EdgeRouteBuilder(context, graph, currentRoot, this);
	}

	private LayoutStrategy getSecondary()
	{
		return secondaryPlacer;
	}

	static LayoutStrategy secondaryOf(DelegatingPlacer placer)
	{
		return placer.getSecondary();
	}
}
