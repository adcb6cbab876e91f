package graph.layout.labels;

import app.graph.Arc;
import app.layout2.LayoutGraph;
import app.geom.Distance;
import app.geom.SweepInput;

/**
 * Holds an edge together with offsets for the centers of its source and target.
 */

class Anchor {
    
    private Arc edge;
    private Distance center1;
    private Distance center2;

    Anchor(Arc a, Distance center1, Distance center2) {
        
        this.edge = a;
        this.center1 = center1;
        this.center2 = center2;
    }
    
    /**
     * Uses the current centers of source and target plus the stored offsets, so the segment
     * follows nodes moved after construction.
     */
    SweepInput buildSegment(LayoutGraph g) {
        
        Distance p1 = g.getCenter(edge.getSource());
        Distance p2 = g.getCenter(edge.getTarget());
        return new SweepInput(Distance.add(p1, center1), Distance.add(p2, center2));
    }
}
