package graph.layout.labels;

import app.graph.EdgeList;
import app.geom.PairListener;

class EdgePairCollector implements PairListener {
	
	private EdgeList pairs;  
	private final OrganicCyclicLayouter layouter; 
	
	EdgePairCollector(OrganicCyclicLayouter layouter) {
		this.layouter = layouter; 
		pairs = new EdgeList(); 
	}	
	
	public EdgeList getPairs() {
		return pairs;
	}	
	
	/**
	 * Both arguments must be LayoutContext2 instances; any other type throws ClassCastException.
	 * Each call appends a new pair, so duplicates are kept.
	 */
	public void accept(Object u, Object v) {
		LayoutContext2 ctx1 = (LayoutContext2)u;
		LayoutContext2 ctx2 = (LayoutContext2)v; 
		
		pairs.add( new EdgePair(layouter, ctx1.getNode(), ctx2.getNode()) );
		
	}
}
