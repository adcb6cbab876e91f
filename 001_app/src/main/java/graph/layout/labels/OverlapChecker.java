/*
 * Takes pairs of ChildEdgeInfo ranges and sets a changed flag when their end rectangles intersect
 * or lie closer than a limit; the flag is only ever set, never cleared.
 */
package graph.layout.labels;

import app.graph.IntMap;
import app.geom.PairListener;
import app.geom.Rect;

/**
* Checks pairs of ranges whether they overlap or lie too close to each other.
*/

class OverlapChecker implements PairListener {
    
    private boolean changed = false;
    private double minDistance;
    private double maxDistance;
    private IntMap nodeAngleMap;
    
    OverlapChecker(double minDistance, double maxDistance, IntMap nodeAngleMap) {
        
        this.minDistance = minDistance;
        this.maxDistance = maxDistance;
        this.nodeAngleMap = nodeAngleMap;
    }
    
    public boolean isChanged() {
        
        return changed;
    }
    
    public void accept(Object o, Object o1) {
        
        ChildEdgeInfo range2 = (ChildEdgeInfo) o;
        ChildEdgeInfo range1 = (ChildEdgeInfo) o1;
        
        // Two ranges of the same node are never compared with each other.
        if(range1.getEdge() == range2.getEdge())
            return;
        
        // A pair is checked only if the map flags at least one of its two nodes as true.
        if(!nodeAngleMap.getBool(range1.getEdge()) && !nodeAngleMap.getBool(range2.getEdge()))
            return;
        
        if(Rect.intersects(range2.getEndAngle(), range1.getEndAngle())) {
            
            changed = true;
            return;
        } else {
            
            double d = range2.getEndAngle().distanceTo(range1.getEndAngle());
            
            // Two outer ranges use minDistance as their limit; any other pair uses maxDistance.
            // With limits 5 and 20, a gap of 10 flags only a pair that is not both outer.
            if(range2.isOuter() && range1.isOuter()) {
                
                if(d < minDistance)
                    changed = true;
                return;
            }
            
            if(d < maxDistance)
                changed = true;
        }
    }
}
