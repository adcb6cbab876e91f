/*
 * Constraint that, each time it is applied, sets the weight of every node in the layouter's node
 * list to 1.0 in the force model.
 */
package graph.layout.labels;

import app.graph.NodeIterator;
import app.layout.force.Constraint;
import app.layout.force.GraphModel;
import app.layout.force.LayoutContext;

class BundleStyler implements Constraint {

	private final OrganicCyclicLayouter layouter;

	BundleStyler(OrganicCyclicLayouter layouter) {
		this.layouter = layouter; 
	}
	
	public void apply(LayoutContext ctx, GraphModel model) {
	    for(NodeIterator it = layouter.getNodes().newCursor(); it.valid();it.next()) {
	    	model.getNode(it.current()).setWeight(1.0);
	    }		
	}

	
}
