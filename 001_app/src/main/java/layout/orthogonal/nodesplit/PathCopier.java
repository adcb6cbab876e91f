/*
 * Copies per-arc values within one CapacityMap for the SegmentMath callbacks. copyToEach gives
 * every target arc the source arc's value, copyFromFirst gives the target arc the first source
 * arc's value, and the two process hooks do nothing.
 */
package layout.orthogonal.nodesplit;

import app.graph.Arc;
import app.graph.CapacityMap;
import app.layout3.EdgeSegment;
import app.layout.embedding.SegmentMath;

class PathCopier implements SegmentMath {
    CapacityMap delegate;

    PathCopier(CapacityMap map) {
        delegate = map;
    }

    public void copyToEach(Arc sourceArc, Arc[] targetArcs) {
        boolean showDebug = NodeSplitLayouter.debug;
        int index = 0;
        while(index < targetArcs.length) {
            delegate.set(targetArcs[index], delegate.get(sourceArc));
            index = index + 1;
            if(showDebug)break;
        }


    }

    public void copyFromFirst(Arc[] sourceArcs, Arc targetArc) {
        // An empty sourceArcs array throws ArrayIndexOutOfBoundsException.
        delegate.set(targetArc, delegate.get(sourceArcs[0]));

    }

    public void processNode(Arc node, EdgeSegment[] before, EdgeSegment[] after) { }

    public void postProcess(Arc node, EdgeSegment[] before, EdgeSegment[] after) { }
}
