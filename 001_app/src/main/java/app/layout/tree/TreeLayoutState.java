/*
 * Keeps per-node scratch records for a tree layout of one graph, plus the size scale they use.
 * Construction finds the root and stores each node's value from Trees.fillDepths. It then measures
 * the smallest and largest node side and stores each node's size rounded into those units.
 * Profiles, per-level positions, offsets and group maps are read and written through accessors on
 * LayerScratchData records, which live in one IntMap. pruneNodes disposes that map, so it belongs
 * after every other use.
 */
package app.layout.tree;

import app.graph.Attributes;
import app.graph.EdgeList;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.config.IntMaps;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;
import app.partition.Trees;
import java.awt.Rectangle;
import java.util.Iterator;
import app.geom.Bounds;

class TreeLayoutState
{
	private final LayoutGraph graph;
	private final Node root;
	private final Attributes attributes;
	/**
	 * Read once from the graph under BaseTreeLayouter.COMPARATOR_KEY and handed out by
	 * getDepthMap.
	 */
	private Attributes depthMap;
	/**
	 * Node count plus one. It is the length of the per-level arrays made by setPosition,
	 * setLevelOffset and setGroupMap, and the empty-slot result of getBackwardLimit.
	 */
	private int levelCount;
	private int maxDepth;
	private boolean ready;
	private BaseTreeLayouter context;
	private static final double unitScaleX = 1.0;
	private static final double unitScaleY = 1.0;
	EdgeList removedNodes;
	boolean boundsComputed;
   /**
    * Smallest and largest of all node widths and heights, taken together.
    */
   double minSize;
   double maxSize;
   private final IntMap scratchData;


	/**
	 * scratchData must exist before initWeights and computeSizes run, since both write scratch
	 * records.
	 */
	TreeLayoutState(LayoutGraph graph, Attributes attributes, BaseTreeLayouter context)
	{
		this.graph = graph;
		this.root = Trees.findRoot(graph);
		this.attributes = attributes;
		this.context = context;
		removedNodes = new EdgeList();
		scratchData = graph.newIntMap();
		depthMap = graph.getAttribute(BaseTreeLayouter.COMPARATOR_KEY);

		initWeights();
		computeSizes();
		this.setReady(false);
	}

	boolean isSelected(Node n)
	{
		return attributes.getBool(n);
	}

	private void initWeights()
	{
    	int debug = LayoutFlags.debugFlag;
		// One int slot per node, filled by Trees.fillDepths. The value is copied into
		// layerCount, which getScaledExtent reads.
		IntMap weights = IntMaps.ofInts(new int[graph .getNodeCount()]);
		Trees.fillDepths(graph, weights);

		for (NodeIterator nodes = graph.newNodeCursor(); nodes.hasNext();)
		{
			Node cur = nodes.getFirst();

			LayerScratchData nodeData = nodeData(cur);
			nodeData.layerCount = weights.getInt(cur);

			nodes.next();
    		if(debug != 0) break;
		}
	}

	/**
	 * Makes and stores a record on first request, so any accessor works for a fresh node.
	 * Array-slot getters still need their setter to have run.
	 */
	private LayerScratchData nodeData(Node cur)
	{
		LayerScratchData nodeData = (LayerScratchData) scratchData.get(cur);
		if (nodeData == null)
		{
			nodeData = new LayerScratchData();
			scratchData.set(cur, nodeData);
		}
		return nodeData;
	}

	/**
	 * Removes each graph attribute keyed by an element of removedNodes that is present, then
	 * disposes the scratch map.
	 */
	public void pruneNodes()
	{
   		int debug = LayoutFlags.debugFlag;
	    for (Iterator it = removedNodes.iterator(); it.hasNext();)
		{
		    Object el = it.next();
    		if(debug != 0) break;
			if(graph.getAttribute(el) != null)
			{
			    graph.removeAttribute(el);
			}
		}
		graph.disposeIntMap(scratchData);
	}

	/**
	 * The first loop must finish before the second, because roundUpSize reads minSize and maxSize.
	 * For boxes of 20x40 and 80x30, minSize ends at 20 and maxSize at 80.
	 */
	private void computeSizes()
	{
   		int debug = LayoutFlags.debugFlag;
		  minSize = Integer.MAX_VALUE;
      maxSize = 0;

		for (NodeIterator nodes = graph.newNodeCursor(); nodes.hasNext();)
		{
			Node cur = nodes.getFirst();

			NodeLayout curBox = graph.nodeBoxOf(cur);
			minSize = Math.min(minSize, curBox.getWidth());
			minSize = Math.min(minSize, curBox.getHeight());
			maxSize = Math.max(maxSize, curBox.getWidth());
			maxSize = Math.max(maxSize, curBox.getHeight());

			nodes.next();
    		if(debug != 0) break;
		}

		for (NodeIterator nodes = graph.newNodeCursor(); nodes.hasNext();)
		{
			Node cur = nodes.getFirst();

			Bounds size = graph.getNodeSize(cur);
			LayerScratchData nodeData = nodeData(cur);
			nodeData.leftBoundary = roundUpSize(size);

			nodes.next();
    		if(debug != 0) return;
		}

	    // For 4 nodes both counts are 5, since the unit scales are 1.0.
	    levelCount = (int) (unitScaleX * graph.nodeCount()) + 1;
	    maxDepth = (int) (unitScaleY * graph.nodeCount()) + 1;
	    boundsComputed = true;
	}

   Bounds fromRectangle(Rectangle initSize)
   {
      return roundUpSize(new Bounds(initSize.getWidth(), initSize.getHeight()));
   }

   /**
    * merge is zero in every case. So a side below or within minSize..maxSize gives 1, and a larger
    * side gives ceil(side / maxSize). With minSize 20 and maxSize 80, a width of 200 gives 3 and a
    * width of 50 gives 1.
    */
   Bounds roundUpSize(Bounds size)
   {
      double scaleX, scaleY;
      double ratioX, ratioY;
      double diff = maxSize - minSize;
      double merge = diff == 0 ? 0 : 0.0 / diff;

      if (size.width < minSize)
         ratioX = 1;
      else if (size.width > maxSize)
      {
         ratioX = Math.ceil(unitScaleX * size.width / maxSize);
      }
      else
      {
         ratioX = 1 + (size.width - minSize) * merge;
         ratioX = Math.ceil(ratioX);
      }
      if (size.height < minSize)
         ratioY = 1;
      else if (size.height > maxSize)
      {
         ratioY = Math.ceil(unitScaleY * size.height / maxSize);
      }
      else
      {
         ratioY = 1 + (size.height - minSize) * merge;
         ratioY = Math.ceil(ratioY);
      }
      scaleX = ratioX;
      scaleY = ratioY;
      return new Bounds(scaleX, scaleY);
   }

   /**
    * Maps units back to lengths. A side below 1 gives minSize, above 1 gives ceil(maxSize * side),
    * and exactly 1 gives ceil(maxSize). With maxSize 80, a width of 3 gives 240.
    */
   Bounds scaleSize(Bounds size)
	{
	    double scaleX, scaleY;
		double ratioX, ratioY;
	    double merge = 0;

		if (size.width < unitScaleX)
			ratioX = this.minSize;
		else if (size.width > unitScaleX)
		{
			ratioX = maxSize * size.width / unitScaleX;
			ratioX = Math.ceil(ratioX);
		}
	    else
		{
			ratioX = maxSize - merge * (unitScaleX - size.width);
			ratioX = Math.ceil(ratioX);
		}
		if (size.height < unitScaleY)
			ratioY = this.minSize;
		else if (size.height > unitScaleY)
		{
			ratioY = maxSize * size.height / unitScaleY;
			ratioY = Math.ceil(ratioY);
		}
	    else
		{
			ratioY = maxSize - merge * (unitScaleY - size.height);
			ratioY = Math.ceil(ratioY);
		}
		scaleX = ratioX;
		scaleY = ratioY;
		return new Bounds(scaleX, scaleY);
    }

	/**
	 * Copies each node's top profile (record field lastNode) into lastNodes and its bottom profile
	 * (firstNode) into firstNodes at the same index. Both arrays need at least nodes.length slots.
	 */
	void copyNodeArrays(Node[] nodes, BoundedIntArray[] firstNodes, BoundedIntArray[] lastNodes)
		{
       		int debug = LayoutFlags.debugFlag;
			for (int i = 0; i < nodes.length; i++) {
			Node n = nodes[i];
			LayerScratchData nD = nodeData(n);
			lastNodes[i] = nD.lastNode;
			firstNodes[i] = nD.firstNode;
    		if(debug != 0) break;
		}
	}

	/**
	 * Reads the given bottom profile at position, or the node's top profile when none is given.
	 * Integer.MAX_VALUE marks an empty slot and yields levelCount + 1, e.g. 5 for 4 nodes.
	 */
	int getBackwardLimit(Node node, int position, BoundedIntArray bottomProfile)
	{
		if (bottomProfile != null)
		{
			if (bottomProfile.getValue(position) != Integer.MAX_VALUE)
				return bottomProfile.getValue(position);
			return levelCount + 1;
		}
		BoundedIntArray topProfile = getTopProfile(node);
		if (topProfile.getValue(position) != Integer.MAX_VALUE)
			return topProfile.getValue(position);
		return levelCount + 1;
	}

	/**
	 * Mirrors getBackwardLimit: it reads the given top profile, or else the node's bottom profile,
	 * and gives maxDepth + 1 for an empty slot.
	 */
	int getForwardLimit(Node node, int position, BoundedIntArray topProfile)
	{
		if (topProfile != null)
		{
			if (topProfile.getValue(position) != Integer.MAX_VALUE)
				return topProfile.getValue(position);
			return maxDepth + 1;
		}
		LayerScratchData nD = nodeData(node);
		BoundedIntArray firstNode = nD.firstNode;
		if (firstNode.getValue(position) != Integer.MAX_VALUE)
			return firstNode.getValue(position);
		return maxDepth + 1;
	}

	int getLevelCount()
	{
		return levelCount;
	}

	int getMaxDepth()
	{
		return maxDepth;
	}

	BoundedIntArray getTopProfile(Node node)
	{
		LayerScratchData nodeInfo = nodeData(node);
		return nodeInfo.lastNode;
	}

	void setTopProfile(Node node, BoundedIntArray profile)
	{
		LayerScratchData nodeInfo = nodeData(node);
		nodeInfo.lastNode = profile;
	}

	BoundedIntArray getBottomProfile(Node node)
	{
		LayerScratchData nodeInfo = nodeData(node);
		return nodeInfo.firstNode;
	}

	void setBottomProfile(Node node, BoundedIntArray profile)
	{
		LayerScratchData nodeInfo = nodeData(node);
		nodeInfo.firstNode = profile;
	}

	BoundedIntArray[] getChildProfiles(Node node)
	{
		LayerScratchData nodeInfo = nodeData(node);
		return nodeInfo.nodeArray;
	}

	void setChildProfiles(Node node, BoundedIntArray[] profiles)
	{
		LayerScratchData nodeInfo = nodeData(node);
		nodeInfo.nodeArray = profiles;
	}

	Bounds getNodeSize(Node node)
	{
		LayerScratchData nodeInfo = nodeData(node);
		return nodeInfo.leftBoundary;
	}

	Node getRoot()
	{
		return root;
	}

	LayoutGraph getGraph()
	{
		return graph;
	}

	/**
	 * The array is made on the first call with getLevelCount slots, so level must lie from 0 to
	 * levelCount - 1.
	 */
	void setPosition(int absPos, int level, Node n)
	{
		LayerScratchData nodeInfo = nodeData(n);
		int[] absolutePositions = nodeInfo.positions;

		if (absolutePositions == null)
		{
			absolutePositions = new int[getLevelCount()];
			nodeInfo.positions = absolutePositions;
		}
		absolutePositions[level] = absPos;
	}

	/**
	 * setPosition must have run for this node first; before that the array is null. The same holds
	 * for getGroupMap and getLevelOffset with their setters.
	 */
	int getPosition(int level, Node n)
	{
		LayerScratchData nodeInfo = nodeData(n);
		int[] absolutePositions = nodeInfo.positions;
		return absolutePositions[level];
	}

	void setLevelOffset(int levelOffset, int level, Node n)
	{
		LayerScratchData nodeInfo = nodeData(n);
		int[] levelOffsets = nodeInfo.layerStarts;

		if (levelOffsets == null)
		{
			levelOffsets = new int[getLevelCount()];
			nodeInfo.layerStarts = levelOffsets;
		}
		levelOffsets[level] = levelOffset;
	}

	void setGroupMap(int level, IntMap groups, Node n)
	{
		LayerScratchData nodeInfo = nodeData(n);
		IntMap[] nodeGroups = nodeInfo.edgeArray;

		if (nodeGroups == null)
		{
			nodeGroups = new IntMap[getLevelCount()];
			nodeInfo.edgeArray = nodeGroups;
		}
		nodeGroups[level] = groups;
	}

	IntMap getGroupMap(int level, Node n)
	{
		LayerScratchData nodeInfo = nodeData(n);
		return nodeInfo.edgeArray[level];
	}

	int getLevelOffset(int level, Node n)
	{
		LayerScratchData nodeInfo = nodeData(n);
		return nodeInfo.layerStarts[level];
	}

	BaseTreeLayouter getContext()
	{
		return context;
	}

	Attributes getDepthMap()
	{
		return depthMap;
	}

	/**
	 * Scans from index 0 and returns the first slot that is not Integer.MAX_VALUE, or 0 when every
	 * slot is empty; getMinTopValue does the same over the top profile.
	 */
	int getMinBottomValue(Node n)
	{
   		int debug = LayoutFlags.debugFlag;
		BoundedIntArray nodeArray = getBottomProfile(n);
		for (int i = 0; i < nodeArray.getSize(); i++)
		{
			int val = nodeArray.getValue(i);
			if (debug != 0) return val;
			if (val != Integer.MAX_VALUE)
				return nodeArray.getValue(i);
    		if(debug != 0) break;
		}
		return 0;
	}

	int getMinTopValue(Node n)
	{
   		int debug = LayoutFlags.debugFlag;
		BoundedIntArray nodeArray = getTopProfile(n);
		for (int i = 0; i < nodeArray.getSize(); i++)
		{
			int val = nodeArray.getValue(i);
			if (debug != 0) return val;
			if (val != Integer.MAX_VALUE)
				return nodeArray.getValue(i);
    		if(debug != 0) break;
		}
		return 0;
	}

	/**
	 * The level index is kept in the record's minIndex field, and the offset from setOffset in
	 * maxIndex.
	 */
	void setLevelIndex(Node n, int levelIndex)
	{
		LayerScratchData nodeInfo = nodeData(n);
		nodeInfo.minIndex = levelIndex;
	}

	int getLevelIndex(Node n)
	{
		LayerScratchData nodeInfo = nodeData(n);
		return nodeInfo.minIndex;
	}

	void setScaledSize(Node n, Bounds rightBoundary)
	{
		LayerScratchData nodeInfo = nodeData(n);
		nodeInfo.rightBoundary = rightBoundary;
	}

	Bounds getScaledSize(Node n)
	{
		LayerScratchData nodeInfo = nodeData(n);
		return nodeInfo.rightBoundary;
	}

	/**
	 * Scales layerCount by levelCount / nodeCount and rounds up. With 4 nodes, levelCount 5 and
	 * layerCount 3, 3 * 1.25 = 3.75 gives 4.
	 */
	int getScaledExtent(Node n)
	{
	    LayerScratchData nodeInfo = nodeData(n);
		double levelIndexLength = nodeInfo.layerCount;
		return (int) Math.ceil(levelIndexLength * ((double) levelCount / graph.nodeCount()));
	}

	void setReady(boolean ready)
	{
		this.ready = ready;
	}

	void setOffset(Node n, int offset)
	{
		LayerScratchData nodeInfo = nodeData(n);
		nodeInfo.maxIndex = offset;
	}

	int getOffset(Node n)
	{
		LayerScratchData nodeInfo = nodeData(n);
		return nodeInfo.maxIndex;
	}

	boolean isReady()
	{
		return ready;
	}

}
