package app.layout.chart;

import app.graph.Arc;

/**
 * One end of an edge, with its attachment coordinate and the side it attaches to.
 */
class EdgeEndpoint {
	
	public Arc edge;
	// point of attachment for the endpoint
	public double coord;
	// side to which edge is to be attached
	public byte side;
	
	// if true we have the source point, otherwise the target point
	public boolean sourceEnd;

	EdgeEndpoint(final Arc e, final double co, final byte n, final boolean first) {
		edge = e;
		coord = co;
		side = n;
		
		sourceEnd = first;
	}
	
	public String toString() {
		return new StringBuffer().append("[e=").append(edge).append("; coord=").append(coord).
			append("; side=").append(side).append("; sourceEnd=").append(sourceEnd).append("]").toString();
	}
	
}
