package graph.layout.labels;

import app.graph.Node;
import app.geom.Rect;
import app.geom.SweepHandler;

/**
* Holds a start and an end value for a node together with a
* direction flag, <code>FLAG_INNER</code> or <code>FLAG_OUTER</code>.
*/

class ChildEdgeInfo implements SweepHandler {
    
    static final byte FLAG_INNER = 0;
    static final byte FLAG_OUTER = 1;
    private Rect startAngle;
    private Rect endAngle;
    private Node edge;
    private byte flag;

    /**
     * a1 and a2 are the start and end ranges. The direction byte is stored unchecked, so only
     * FLAG_INNER or FLAG_OUTER should be passed.
     */
    ChildEdgeInfo(Rect a1, Rect a2, Node e, byte direction) {
        
        startAngle = a1;
        endAngle = a2;
        edge = e;
        flag = direction;
    }
    
    public boolean isOuter() {
        
        return flag == FLAG_OUTER;
    }
    
    public Node getEdge() {
        
        return edge;
    }
    
    public Rect getEndAngle() {
        
        return endAngle;
    }
    
    public Rect getBounds() {
        
        return startAngle;
    }
}
