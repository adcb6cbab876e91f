/*
 * Layout stage holding a mapping owner and keeping every inherited default.
 */
package app.graph.route;

class PenaltyAdapterB extends LayoutStage {
	
    private final Mapping owner;
    
    PenaltyAdapterB(Mapping owner) {
    	this.owner = owner;
    }
}
