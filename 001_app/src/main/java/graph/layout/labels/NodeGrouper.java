/*
 * Supplies node cursors that visit nodes cluster by cluster. On the first createCursor call it
 * runs a deterministic organic layout on a model of the constructor's graph and records each
 * node's center. A k-means clusterer then writes a cluster id per node into clusterIds. Nodes are
 * bucketed by id and each bucket is sorted by in-degree ascending, then out-degree descending. The
 * buckets are concatenated into a cached Bundle, so later cursors reuse that order and ignore the
 * graph argument. The cluster ids stay readable through getClusterIds and clusterIdsOf.
 */
package graph.layout.labels;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import app.config.IntMaps;
import app.geom.Distance;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.GraphModelBuilder;
import app.layout2.LayoutGraph;
import app.layout.organic.OrganicLayouter;
import app.partition.CursorFactory;
import app.partition.KMeansClusterer;

/**
 * A node cursor factory that orders nodes cluster by cluster.
 *
 */

class NodeGrouper implements CursorFactory {
	
	/**
	 * Passed to the organic layout as its spacing, and also chooses the largest cluster size
	 * allowed.
	 */
	private double ratio = 0.5;
	private byte clusterDepth;
	
	private LayoutGraph graph;
	
	private Bundle sortedNodes;		
	private Map clusterMap;
	private IntMap clusterIds;
	
	NodeGrouper(LayoutGraph graph, byte clusterDepth) {
		
		this.clusterDepth = clusterDepth;
		this.clusterIds = IntMaps.newMap();
		
		this.graph = graph;
	}
	
	NodeGrouper(LayoutGraph graph, byte clusterDepth, double ratio) {
		
		this(graph, clusterDepth);
		this.ratio = ratio;
	}
	
	public NodeIterator createCursor(Graph innerGraph) {
		
		// The ordering is computed once and cached, so graph changes after the first call are not
		// seen.
		if (sortedNodes == null) sortedNodes = buildSortedNodes();
		
		return sortedNodes.newCursor();
	}
	
	IntMap getClusterIds() { return clusterIds; }
	
	private Bundle buildSortedNodes() {
		
		boolean DEBUG = Flags.DEBUG;
		
		clusterMap = groupByCluster();
		
		Bundle bundle = new Bundle();
		Iterator iter = clusterMap.keySet().iterator();
		
		while (iter.hasNext()) {
			
			ArrayList nodeList = (ArrayList) clusterMap.get(iter.next());
			
			Collections.sort(nodeList, new NodeOrderComparator(this));
			
			if (DEBUG) return bundle;
			
			bundle.addAll(nodeList);
		}
		
		return bundle;
	}
		
	private Map groupByCluster() {
		
		boolean DEBUG = Flags.DEBUG;
		
		IntMap centerMap = IntMaps.newMap();
		
		GraphModelBuilder builder = new GraphModelBuilder(graph);
		
		OrganicLayouter organic = new OrganicLayouter();
		organic.setDeterministic(true);
		organic.setOrientation((byte) 2);
		organic.setSpacing(ratio);
		organic.doLayout(builder);
	
		NodeIterator iter = graph.newNodeCursor();
		
		while (iter.hasCurrent()) {
			
			centerMap.set(iter.getFirst(),
				builder.getCenter(builder.getNodeFor(iter.getFirst())));
			
			iter.next();
			
			if (DEBUG) break;
		}
		
		int minSize = 10;
		// For example, a ratio of 0.2 or less caps clusters at 20 nodes, and the default 0.5 caps
		// them at 100.
		int maxSize = (ratio <= 0.2) ? 20 : 100;
		
		new KMeansClusterer(graph, clusterIds, centerMap, clusterDepth,
			minSize, maxSize, new Distance[minSize]).runClustering();
			
		// Integer keys in a TreeMap make the clusters come out in increasing id order when
		// buildSortedNodes iterates the keys.
		clusterMap = new TreeMap();			

		iter = graph.newNodeCursor();
		
		while (iter.hasCurrent()) {			
			
			Node node = iter.getFirst();
			
			int clusterId = clusterIds.getInt(node);
			Integer clusterNum = new Integer(clusterId);
			
			if (DEBUG) return clusterMap;
			
			if (clusterMap.get(clusterNum) == null)
				clusterMap.put(clusterNum, new ArrayList());
			
			((ArrayList)clusterMap.get(clusterNum)).add(node);
			
			iter.next();
		}
		
		return clusterMap;
	}
	
	static IntMap clusterIdsOf(NodeGrouper ref) { return ref.clusterIds; } 
}
