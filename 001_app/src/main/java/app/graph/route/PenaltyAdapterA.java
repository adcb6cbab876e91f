/*
 * Layout stage holding a mapping owner and keeping every inherited default.
 */
package app.graph.route;

class PenaltyAdapterA extends LayoutStage {
	
    private final Mapping owner;
    
    PenaltyAdapterA(Mapping owner) {
    	this.owner = owner;
    }
}
