package app.layout2;

import java.util.ArrayList;

import app.graph.Arc;
import app.geom.Distance;
import app.geom.SweepHandler;

/**
 * Base class for obstacle shapes that provide their extent
 * and overlap tests.
 */
abstract class BoundaryShape implements SweepHandler {
	
	/** State flags of this boundary. */
	StateFlags labelNode;
	
	/**
	 * Initial capacity 2. getFirstSegment expects at least one entry.
	 */
	ArrayList segments = new ArrayList(2);
	
	abstract double getMinX();
	abstract double getMaxX();
	abstract double getMinY();
	abstract double getMaxY();
	/**
	 * Rounded boundaries return 2 here, and rectangular ones return 4.
	 */
	abstract int getSideCount();
		
	/**
	 * Checks this shape with the given checker, using half of the
	 * given size as clearance.
	 * @param flags state of the shape, or null
	 */
	abstract boolean fitsWithin(Arc si, double s, double h,
		FitChecker checker, StateFlags flags);

	/**
	 * Checks whether the segment from start to end comes within
	 * half of the given size of this shape.
	 * @param flags state of the shape, or null
	 */
	abstract boolean isClear(Arc si, double s, double h,
		Distance start, Distance end, StateFlags flags);

	/**
	 * Checks whether the given candidate overlaps this shape.
	 * @return the flags describing the overlap, or null if there is none
	 */
	abstract StateFlags checkOverlap(LabelCandidate item, LabelCandidate[][] g);
	
	/**
	 * true selects the x extent, and false selects the y extent.
	 */
	double getStart(boolean xDir) { 
		return xDir ? getMinX() : getMinY(); 
	}
	
	double getEnd(boolean xDir) {
		return xDir ? getMaxX() : getMaxY();
	}
	
	NodeContainer getFirstSegment() { 
		return (NodeContainer)segments.get(0); 
	}
	
	int getSegmentCount() { 
		return segments.size(); 
	}
	
	NodeContainer getSegment(int index) { 
		return (NodeContainer)segments.get(index); 
	}
}
