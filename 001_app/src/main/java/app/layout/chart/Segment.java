/*
 * Holds an axis-parallel segment between two points, together with an orientation flag, two
 * endpoint-event anchors, a resolved flag and a float coordinate range. Its accessors map x and y
 * onto main and cross axes according to the flag.
 */
package app.layout.chart;

import app.geom.Distance;

class Segment {
	public Distance start;
	public Distance end;
	
	private EndpointEvent[] anchors;
	
	protected boolean vertical;
	private boolean resolved;
	boolean marked;
	/**
	 * The range starts out empty, with min set to the largest float and max to the most negative.
	 */
	float minCoord = Float.MAX_VALUE, maxCoord = -Float.MAX_VALUE;
	
	public Segment(final double xs, final double ys, final double xe, final double ye, 
			final boolean v) {
		start = new Distance(xs, ys);
		end = new Distance(xe, ye);
		
		anchors = new EndpointEvent[2];
		vertical = v;
	}
	
	public void setAnchors(final EndpointEvent e1, final EndpointEvent e2) {
		anchors[0] = e1;
		anchors[1] = e2;
	}
	
	public void resolve() {
		resolved = true;
	}
	
	public EndpointEvent firstAnchor() {
		return anchors[0];
	}
	
	public EndpointEvent secondAnchor() {
		return anchors[1];
	}

	/**
	 * When vertical is set, the main axis is x; e.g. for start (2,1), end (2,9) and vertical set,
	 * mainExtent is 0 and crossExtent is 8.
	 */
	public double mainExtent() {
		return (vertical ? end.x - start.x : end.y - start.y);
	}
	
	public double crossExtent() {
		return (vertical ? end.y - start.y : end.x - start.x);
	}
	
	public double centerX() {
		return (start.x + end.x) / 2;
	}
	
	public double centerY() {
		return (start.y + end.y) / 2;
	}
	
	public double startMain() {
		return (vertical ? start.x : start.y);
	}
	
	public double endMain() {
		return (vertical ? end.x : end.y);
	}
	
	public double startCross() {
		return (vertical ? start.y : start.x);
	}
	
	public double endCross() {
		return (vertical ? end.y : end.x);
	}
	
	public boolean isVertical() {
		return vertical;
	}
	
	public boolean isResolved() {
		return resolved;
	}
	
	public String toString() {
		return new StringBuffer().append("[").append(vertical ? "vertical" : "horizontal").append(
			";(").append(start).append(")(").append(end).append(")]").toString();
	}
}
