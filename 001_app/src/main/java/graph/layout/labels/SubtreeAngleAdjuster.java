package graph.layout.labels;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeList;
import app.partition.Delegate;
import app.geom.Geometry;

/**
 * Computes, for each visited edge, an outgoing angle relative to the angle of its
 * source and an incoming angle for its target, both from the centers of the end
 * nodes of the edges in its group.
 */

class SubtreeAngleAdjuster extends Delegate {
    private final IntMap inAngleMap;
    private final CircularLayouter layouter;
    private final int[] subIndex;
    private final CapacityMap outAngleMap;
    
    private final RadialContext context;
    
    /**
     * Creates a new SubtreeAngleAdjuster handler.
     * @param context the context that provides the graph
     * @param inAngleMap the angles of the nodes
     * @param layouter the layouter containing the edge groups
     * @param subIndex the subtree index of each node
     * @param outAngleMap the map that receives the edge angles
     */
    
    SubtreeAngleAdjuster(RadialContext context, IntMap inAngleMap, 
            CircularLayouter layouter, int[] subIndex, CapacityMap outAngleMap) {
        
        this.context = context;
        this.inAngleMap = inAngleMap;
        this.layouter = layouter;
        this.subIndex = subIndex;
        this.outAngleMap = outAngleMap;
    }
    
    /**
     * Stores the angle of the given edge and the incoming angle of its target.
     */
    
    protected void adjustAngles(Arc e, Node n, boolean flag) {
        
        // nid is compared with subIndex entries below, so a subtree is identified by the graph
        // index stored in subIndex.
        int nid = e.getSource().getIndex();
        double startAngle = inAngleMap.getDouble(e.getSource());
        NodeList group = layouter.getEdgeGroup(e);
        int size = layouter.getGroup(e.getTarget()).size();
        
        // When a group of more than 5 edges has exactly the size of the target's group, the first
        // edge is removed from the list returned by getEdgeGroup.
        if(size > 5 && group.size() == size)
            group.remove(0);
        
        double ox = 0.0;
        double oy = 0.0;
        double ix = 0.0;
        double iy = 0.0;
        
        ArcIterator iter = group.listCursor();
        
        while(iter.hasNext()) {
            
            Arc e2 = iter.getNode();
            int sid = subIndex[e2.getSource().getIndex()];
            
            Node outNode;
            Node inNode;
            
            // is source in subtree?
            if(sid == nid) {
                
                inNode = e2.getSource();
                outNode = e2.getTarget();
            } else {
                
                inNode = e2.getTarget();
                outNode = e2.getSource();
            }
            
            // The x coordinates are summed negated, so a single node at (10, 0) gives atan2(0,
            // -10), that is 180°.
            ix -= RadialContext.graphOf(context).getCenterX(inNode);
            iy += RadialContext.graphOf(context).getCenterY(inNode);
            ox -= RadialContext.graphOf(context).getCenterX(outNode);
            oy += RadialContext.graphOf(context).getCenterY(outNode);
            iter.next();
        }
        
        // A zero sum vector has no direction, so nothing is stored for it.
        if(ix != 0.0 || iy != 0.0) {
            
            double delta = Geometry.toDegrees(Math.atan2(iy, ix));
            // The angle is made relative to the source's angle and wrapped into non-negative
            // degrees: -30 - 350 = -380 → -20 → 340.
            delta -= startAngle;
            
            while(delta < 0.0)
                delta += 360.0;
            
            outAngleMap.set(e, delta);
        }
        
        // The angle is written only when the sum vector is non-zero; otherwise the target keeps its
        // previous entry.
        if(ox != 0.0 || oy != 0.0) {
            
            double delta = Geometry.toDegrees(Math.atan2(oy, ox));
            
            // A single wrap suffices because atan2 converted to degrees lies within [-180, 180].
            if(delta < 0.0)
                delta += 360.0;
            
            // Stored as the target's entry, which is the value read as startAngle when that target
            // is the source of an edge.
            inAngleMap.setDouble(e.getTarget(), delta);
        }
    }
}
