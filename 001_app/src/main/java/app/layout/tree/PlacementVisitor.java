package app.layout.tree;

import app.graph.Attributes;
import app.config.IntMaps;
import app.graph.Arc;
import app.graph.DataAccessor;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeMap;
import app.layout2.LayoutGraph;

/**
 * The layers of a run of layered strategies of one key: from the run's top node down, each node
 * joins the layer of its depth, and the layer grows to take the node's box above and below the
 * layer's line; the descent goes on through the nodes whose strategy has the same key. The layers
 * are kept in the graph under {@link Mapping#layerKey} while the layout runs.
 */
class PlacementVisitor implements LayoutStage
{
	private Node targetNode;

	private LayoutGraph graph;

	private double spacing;
	private IntMap tempData;
	private BaseTreeLayouter context;
	private final Mapping mapping;

	PlacementVisitor(Mapping mapping, BaseTreeLayouter context, LayoutGraph g, Node target)
	{
		this.mapping = mapping;
		this.context = context;
		this.graph = g;
		this.targetNode = target;
	}

	/**
	 * The levels map is created only if the graph has none. finish removes it only when this
	 * instance created it, so a map supplied from elsewhere is kept.
	 */
	public void routeEdges(NodeMap placed, NodeMap stage, NodeMap finished)
	{
		//register levels with placed nodes
		if (graph.getAttribute(Mapping.layerKey) == null)
		{
			tempData = IntMaps.newMap();
			graph.setAttribute(Mapping.layerKey, tempData);
		}

		Attributes levels = graph.getAttribute(Mapping.layerKey);
		layoutRoot(levels, placed);
	}

	/**
	 * Nodes are taken in the order the directed visit from the target reaches them, each one
	 * layer below its parent; the visit goes on below the nodes whose strategy is a Mapping of the
	 * same key.
	 */
	LayerList layoutRoot(Attributes levels, NodeMap placers)
	{
		LayerList stackInstance = new LayerList(mapping, graph);
		stackInstance.setSpacing(spacing);
		java.util.List tsOrder = new java.util.ArrayList();
		tsOrder.add(targetNode);
		for (int i = 0; i < tsOrder.size(); i++)
		{
			Node n = (Node) tsOrder.get(i);
			StackLevel dest = n == targetNode ? LayerList.layerOf(stackInstance, 0)
					: ((StackLevel) levels.get(n.getFirstIn().getSource())).nextLevel();
			dest.addMember(n, new SubtreeResult(mapping.transform, new NodePlacement(graph, n)), mapping.transform);
			((DataAccessor) levels).set(n, dest);
			Object placer = placers.get(n);
			if (placer == null)
				placer = context.getDefaultPlacer();
			if (placer instanceof Mapping && mapping.getKey().equals(((Mapping) placer).getKey()))
				for (Arc a = n.getFirstOut(); a != null; a = a.nextOut())
					tsOrder.add(a.getTarget());
		}
		return stackInstance;
	}

	public void finish()
	{
		if (tempData != null)
		{
			graph.removeAttribute(Mapping.layerKey);
			tempData = null;
		}
	}

	public double getSpacing()
	{
		return spacing;
	}

	public void setSpacing(double spacing)
	{
		this.spacing = spacing;
	}

}
