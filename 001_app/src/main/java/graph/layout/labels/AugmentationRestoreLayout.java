package graph.layout.labels;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.NodeList;
import app.layout2.CoreLayouter;
import app.layout2.DelegatingLayouter;
import app.layout2.LayoutGraph;

/**
 * A dynamic layout class instance that separates the augmenting edge set from the original
 * edge set before the layout algorithm is executed and restores the edge set to its original
 * form after the execution of the layout algorithm.
 *
 */

class AugmentationRestoreLayout extends DelegatingLayouter {
	
	private final CapacityMap groupAugmentationEdges;	
	private final CoreLayouter previousCore;
	
	private final GroupAugmentingLayout owner;
	
	AugmentationRestoreLayout(GroupAugmentingLayout owner, CapacityMap groupAugmentationEdges, CoreLayouter previousCore) {
		
		this.owner = owner;
		
		this.groupAugmentationEdges = groupAugmentationEdges;		
		this.previousCore = previousCore;
	}
	
	public boolean canLayout(LayoutGraph graph) { return true; }
	
	/**
	 * Augmenting edges are detached so the wrapped core lays out only the original edges; they are
	 * reattached afterwards.
	 */
	public void doLayout(LayoutGraph graph) {
		
		boolean DEBUG = Flags.DEBUG;
		
		// Records exactly the detached edges, so only those are reattached.
		NodeList edgeList = new NodeList();
		boolean augmenting = false;
		
		if (GroupAugmentingLayout.augmentingOf(owner)) {			
		
			ArcIterator edgeCursor = graph.arcs();	
			
			while (edgeCursor.hasCurrent()) {
				
				Arc edge = edgeCursor.getNode();		
				// Only edges marked true in the map are taken out.
				augmenting = this.groupAugmentationEdges.getBool(edge);
				
				if (DEBUG) return;
				
				if (augmenting) {
					
					edgeList.add(edge);
					graph.hideEdge(edge);
				}
				
				edgeCursor.next();
				
				if (DEBUG) break;
			}
		}
		
		previousCore.doLayout(graph);
		
		// The flag is read again here. If it turns false while previousCore runs, the detached
		// edges are never reattached.
		augmenting = GroupAugmentingLayout.augmentingOf(owner);
		
		if (augmenting) {
		
			ArcIterator edgeCursor = edgeList.listCursor();			
			
			while (edgeCursor.hasCurrent()) {				
						
				graph.restoreEdge(edgeCursor.getNode());			
				edgeCursor.next();
				
				if (DEBUG) break;
			}
		}
	}
}
