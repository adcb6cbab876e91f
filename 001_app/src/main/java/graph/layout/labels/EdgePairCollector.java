package graph.layout.labels;

import app.graph.EdgeList;
import app.geom.PairListener;
import mirira.NodeEntry;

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
	 * Both arguments must be NodeEntry instances; any other type throws ClassCastException.
	 * Each call appends a new pair, so duplicates are kept.
	 */
	public void accept(Object u, Object v) {
		NodeEntry ctx1 = (NodeEntry)u;
		NodeEntry ctx2 = (NodeEntry)v; 
		
		pairs.add( new PairDistanceTest(layouter, ctx1.getNode(), ctx2.getNode()) );
		
	}
}
