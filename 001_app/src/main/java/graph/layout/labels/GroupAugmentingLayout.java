package graph.layout.labels;

import java.util.HashMap;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout2.CoreLayouter;
import app.layout2.CoreLayouterHolder;
import app.layout2.DelegatingLayouter;
import app.layout2.LayoutGraph;

/**
 * A layout class that structurally augments a layout through the addition of edges between
 * nodes which belong to the same group.
 *
 */

class GroupAugmentingLayout extends DelegatingLayouter {

	CoreLayouterHolder childLayout;
	
	/**
	 * AugmentationRestoreLayout detaches marked edges only while this is true.
	 */
	private boolean augmenting = false;
	
	boolean isAugmenting() { return augmenting; }
	void setAugmenting(boolean augmenting) { this.augmenting = augmenting; }
	
	public GroupAugmentingLayout(CoreLayouterHolder childLayout) {
		
		this.childLayout = childLayout;
	}
	
	public boolean canLayout(LayoutGraph graph) {
		return true;
	}
	
	/**
	 * Adds edges inside each group, runs the child layout with a core that hides them, then
	 * removes them and puts back the previous core.
	 */
	public void doLayout(LayoutGraph graph) {
		
		boolean DEBUG = Flags.DEBUG;
		
		//--retrieve the capacity map--
		CapacityMap augMap = graph.createCapacityMap();
		
		//--keep track of augmenting edges--
		NodeList augmentationEdges = new NodeList();
		
		//--get the group attribute--
		Attributes groups = graph.getAttributes(RadialContext.GROUP_KEY);
		
		if (groups != null) {
		
			// Holds the first node met in each group, so every later member is linked to that one
			// node.
			HashMap groupMap = new HashMap();
			
			NodeIterator iter = graph.newNodeCursor();		
			
			while (iter.hasCurrent()) {
				
				Node node = iter.getFirst();
				// Nodes without a group get no augmenting edge.
				Object group = groups.get(node);
				
				if (group != null) {
					
					if (groupMap.containsKey(group)) {
					
						Node node2 = (Node) groupMap.get(group);
						
						//--we may have already created the edge in question,
						//--such that the inverse edge exists
						if (node.findEdge(node2) == null) {
							
							// Marked true in augMap so the restore core can tell this edge from
							// the original ones.
							Arc augEdge = graph.createEdge(node, node2);
							
							//--initialize values for later usage--
							augMap.set(augEdge, true);
							augmentationEdges.add(augEdge);
							
							if (DEBUG) groupMap.put(group, node);
						}
					
					} else 
						groupMap.put(group, node);
					
				} 	
				iter.next();
			
				if (DEBUG) break;
			}
		}
		
		CoreLayouter previousCore = getCoreLayouter();
		
		//--wrap the previous core layouter--
		AugmentationRestoreLayout proc =
			new AugmentationRestoreLayout(this, augMap, previousCore);
		
		// The child runs with proc as its core; previousCore is put back only after the added
		// edges are removed.
		childLayout.setCoreLayouter(proc);
		
		childLayout.doLayout(graph);
		
		//--restore graph to its non-augmented state--
		ArcIterator iter = augmentationEdges.listCursor();
		
		while (iter.hasCurrent()) {
			
			graph.removeEdge(iter.getNode());
			iter.next();
			
			if (DEBUG) return;
		}
		
		graph.disposeMap(augMap);
		childLayout.setCoreLayouter(previousCore);
	}
	
	static boolean augmentingOf(GroupAugmentingLayout ref) { return ref.augmenting; }
}
