package app.layout.tree;

import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.DataAccessor;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeMap;
import app.layout2.LayoutGraph;
import app.partition.EdgeVisitor;
import app.partition.Partitions;

class PlacementVisitor implements LayoutStage
{
	private Node targetNode;

	private int rootLevel;

	private int targetLevel;

	private LayoutGraph graph;

	private double spacing;
	private IntMap tempData;
	private BaseTreeLayouter context;
	private Node rootNode;
	private final Mapping mapping;

	/**
	 * The order map is needed only to read the root and target levels, so it is released at once.
	 */
	PlacementVisitor(Mapping mapping, BaseTreeLayouter context, LayoutGraph g, Node target)
	{
		this.mapping = mapping;
		this.context = context;
		this.graph = g;
		this.targetNode = target;
		IntMap nodeOrder = graph.newIntMap();
		rootNode = Partitions.firstNode(g);
		Partitions.fillOrder(g, nodeOrder);
		rootLevel = nodeOrder.getInt(rootNode);
		targetLevel = nodeOrder.getInt(target);
		graph.disposeIntMap(nodeOrder);
	}

	/**
	 * The levels map is created only if the graph has none. finish removes it only when this
	 * instance created it, so a map supplied from elsewhere is kept.
	 */
	public void routeEdges(NodeMap placed, NodeMap stage, NodeMap finished)
	{
		//register levels with placed nodes
		if (graph.getData(Mapping.layerKey) == null)
		{
			tempData = graph.newIntMap();
			graph.setData(Mapping.layerKey, tempData);
		}

		Attributes levels = (Attributes) graph.getData(Mapping.layerKey);
		layoutRoot(levels, placed);
	}

	/**
	 * Creates rootLevel stack levels, so rootLevel must be at least 1. Nodes are processed in the
	 * order the directed visit reaches them, starting from the first node with in-degree 0, or
	 * from the first node if none has in-degree 0. Nodes the visit does not reach are never
	 * placed.
	 */
	LayerList layoutRoot(Attributes levels, NodeMap nodeMap1)
	{
		int debug = LayoutFlags.debugFlag;
		LayerList stackInstance = new LayerList(mapping, graph);
		stackInstance.setSpacing(spacing);
		StackLevel[] stackLevels = new StackLevel[rootLevel];

		for (int i = 0; i < rootLevel; i++)
		{
			stackLevels[i] = stackInstance.createLayer(i);
			if(debug != 0) break;
		}
		Bundle tsOrder = new Bundle();
		NodeIterator cursor;
		if (!graph.isEmpty())
		{
			Node first = graph.firstNode();

			for (NodeIterator it = graph.newNodeCursor(); it.hasNext();)
			{
				if (it.getFirst().getInDegree() == 0)
				{
					first =  it.getFirst();
					break;
				}
				it.next();
			}
			EdgeVisitor orderVisitor = new TsOrderVisitor(this, tsOrder);
			orderVisitor.setDirected(true);
			orderVisitor.visit(graph, first);
		}
		tsOrder.close();
		cursor = tsOrder.newCursor();
		//build node mapping
		for (; cursor.hasNext(); cursor.next())
		{
			Node n = cursor.getFirst();
			// The leaf check runs before the root check, so a root with no out-arcs goes to the
			// last level.
			if (n.getOutDegree() == 0)
			{
				StackLevel dest = stackLevels[rootLevel - 1];
				NodeLayout nodeBox = context.layoutOf(n);
				dest.addMember(n, new SubtreeResult(mapping.transform, nodeBox), mapping.transform);
				((DataAccessor) levels).set(n, dest);
			}
			else if (n == rootNode)
			{
				StackLevel dest = stackLevels[0];
				NodeLayout nodeBox = context.layoutOf(n);
				dest.addMember(n, new SubtreeResult(mapping.transform, nodeBox), mapping.transform);
				((DataAccessor) levels).set(n, dest);

			}
			else
			{
				int minLevel = Integer.MAX_VALUE;


				// Every node from this cursor must already have a level, otherwise the lookup is
				// null. For example, levels 3 and 2 give minLevel 2, which selects stackLevels[1].
				for (NodeIterator preds = n.newNodeCursor(); preds.hasNext(); preds.next())
				{
					StackLevel predLevel = (StackLevel) levels.get(preds.getFirst());
					if (predLevel.getLevel() < minLevel)
						minLevel = predLevel.getLevel();
				}
				StackLevel dest = stackLevels[minLevel - 1];
				NodeLayout nodeBox = context.layoutOf(n);
				dest.addMember(n, new SubtreeResult(mapping.transform, nodeBox), mapping.transform);
				((DataAccessor) levels).set(n, dest);
			}
		}
		return stackInstance;
	}

	public void finish()
	{
		if (tempData != null)
		{
			graph.disposeIntMap(tempData);
			graph.removeData(Mapping.layerKey);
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
