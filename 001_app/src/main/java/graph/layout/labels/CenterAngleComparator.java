/*
 * Sorts graph nodes by the polar angle of their center points around the coordinate origin (0,0),
 * not around any node or pivot.
 */
package graph.layout.labels;

import java.util.Comparator;

import app.graph.Node;
import app.layout2.LayoutGraph;

/**
* Orders nodes by the angle of their centers around the origin.
*/

class CenterAngleComparator implements Comparator {
    
    private final LayoutGraph graph;
    private final OrganicCyclicLayouter owner;
    
    CenterAngleComparator(OrganicCyclicLayouter owner, LayoutGraph graph) {
        
        this.owner = owner;
        this.graph = graph;
    }
    
    public int compare(Object o, Object o1) {
        
        Node n1 = (Node) o;
        Node n2 = (Node) o1;
        
        // Math.atan2 returns values in (-π, π], so a center at (0,-5) gives -π/2 and sorts before
        // one at (5,0), which gives 0.
        double angle1 = Math.atan2(graph.getCenterY(n1), graph.getCenterX(n1));
        double angle2 = Math.atan2(graph.getCenterY(n2), graph.getCenterX(n2));
        
        if(angle1 < angle2)
            return -1;
        else if(angle1 > angle2)
            return 1;
        else
            return 0;
    }
}
