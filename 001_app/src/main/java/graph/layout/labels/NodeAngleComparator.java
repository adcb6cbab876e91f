/*
 * Sorts edges in descending order of the angle that their target's center makes around a fixed
 * center point, counted from a start angle.
 */
package graph.layout.labels;

import java.util.Comparator;

import app.graph.Arc;
import app.geom.Distance;

/**
* Orders edges in descending order of the angle of their targets around a center,
* counted from a given start angle.
*/

class NodeAngleComparator implements Comparator {
    
    private final Distance center;
    private final double angle;
    private final LabelLayout owner;
    
    NodeAngleComparator(LabelLayout owner, Distance center, double angle) {
        
        this.owner = owner;
        this.center = center;
        this.angle = angle;
    }
    
    public int compare(Object o, Object o1) {
        
        Distance p1 = LabelLayout.getGraph(owner).getCenter(((Arc) o).getTarget());
        Distance p2 = LabelLayout.getGraph(owner).getCenter(((Arc) o1).getTarget());
        double alpha = LabelLayout.angleBetweenPoints(center, p1);
        
    	// Angles below the start angle are raised by 2π, so the cycle begins at the start angle.
    	// With a start of 1.0, a target at 0.5 counts as about 6.78 and sorts before a target at
    	// 2.0.
    	if(alpha < angle)
            alpha += 2.0 * Math.PI;
        
        double beta = LabelLayout.angleBetweenPoints(center, p2);
        
        if(beta < angle)
            beta += 2.0 * Math.PI;
        
        return alpha < beta ? 1 : (alpha > beta ? -1 : 0);
    }
}
