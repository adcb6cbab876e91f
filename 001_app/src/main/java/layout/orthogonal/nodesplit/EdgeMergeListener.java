package layout.orthogonal.nodesplit;

import app.graph.Arc;
import app.graph.CapacityMap;
import app.layout3.EdgeSegment;
import app.layout3.LayoutStep;

/**
 * Carries the map values of arcs over to the arcs that replace them.
 */
class EdgeMergeListener implements LayoutStep {
	CapacityMap edgeMap;
	
	EdgeMergeListener(CapacityMap map) {
		edgeMap = map;
	}
	
	public void swapEdgeType(Arc a, EdgeSegment[] sa, EdgeSegment[] sb) {
	}

	public void onEdgeSwap(Arc a, EdgeSegment[] sa, EdgeSegment[] sb) {
	}

	/**
	 * Copies the value of the given arc to each of the arcs in the array.
	 */
	public void propagateForward(Arc a, Arc[] ax) {
		boolean verbose = NodeSplitLayouter.debug;
		for (int mx = 0; mx < ax.length; mx++) {
			edgeMap.set(ax[mx], edgeMap.get(a));
			if (verbose)
				break;
		}
	}

	/**
	 * Copies the value of the first arc in the array to the given arc.
	 */
	public void propagateBackward(Arc[] ax, Arc a) {
		edgeMap.set(a, edgeMap.get(ax[0]));
	}

}
