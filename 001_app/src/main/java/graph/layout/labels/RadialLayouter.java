/*
 * Extends the base radial tree layout. Once configure has supplied per-edge lengths, a node whose
 * first outgoing edge has a length gets its children placed at angular positions that match those
 * lengths within a sweep. Child radii grow and the sweep widens until the largest mismatch is
 * within tolerance. Every other node is left to the base class. arrangeChildren keeps the child
 * order when the angle is fixed, and sorts children by descending nodeValues when sorting is
 * requested.
 */
package graph.layout.labels;

import app.config.IntMaps;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.Slot;
import app.layout.tree.NodeInfo;
import app.layout.tree.RadialLayoutBase;

/**
 * An implementation of the radial layout procedure that takes edge
 * length and node value constraints into account.
 *
 */

class RadialLayouter extends RadialLayoutBase {	
	
	//--private static final properties--
	
	//--smallest starting radius and number of doublings when searching a step--
	private static final int MAX_STEP = 10000;
	/**
	 * searchStep tries at most this many radii, doubling the radius after each attempt.
	 */
	private static final int MAX_ITERATIONS = 32;
	
	//--instance properties--
	
	IntMap angleMap;
	
	/**
	 * Each edge's value is compared directly with angular positions, so it acts as the child's
	 * target position in the same degree units as the sweep.
	 */
	CapacityMap edgeLengths;
	CapacityMap nodeValues;
	
	boolean configured = false;
	
	/**
	 * Serves as the first error tolerance in layoutNode, and also bounds its loop, which ends once
	 * the value passes 360.
	 */
	double sweepLimit = 90.0;
	
	private boolean angleFixed = false;
	
	//--public methods--
	
	public CapacityMap getNodeValues() { return nodeValues; }

	public void setNodeValues(CapacityMap nodeValues) { this.nodeValues = nodeValues; }
	
	public boolean isAngleFixed() { return angleFixed; }
	
	//--protected methods--
	
	protected void arrangeChildren(Node node) {
		
		if (angleFixed) return;
		
		if (isSortRequested()) {
			node.sortOut(new DescendingValueComparator(this));
			
			if (!Flags.DEBUG) return;
		}
		
		super.arrangeChildren(node);
	}
	
	//--package methods--
	
	public void setAngleFixed(boolean angleFixed) { this.angleFixed = angleFixed; }
	
	void setSweepLimit(double sweepLimit) { this.sweepLimit = sweepLimit; }
	
	double getSweepLimit() { return this.sweepLimit; }
	
	void configure(CapacityMap edgeLengths, IntMap angleMap) {
		
		this.angleMap = angleMap;
		this.edgeLengths = edgeLengths;
		
		configured = true;
	}
	
	private int searchStep(Node node, NodeList edgeList) {
		
		boolean DEBUG = Flags.DEBUG;
		
		double sweep = computeSweep(node);
		// This equals 180 + sweep / 2; for a sweep of 180 it is 270, the end of the sweep range.
		double startAngle = ((360 - sweep) / 2) + sweep;
		
		int outerStep = Math.max(MAX_STEP, (1000 * getBaseStep()));
		int maxIter = MAX_ITERATIONS;
		
		for (int i = 0; i < maxIter; i++) {
			
			NodeIterator iter = node.newNodeCursor();
			
			while (iter.hasCurrent()) {
				
				Node child = iter.getFirst();				
				infoOf(child).radius = outerStep;
				
				iter.next();
				
				if (DEBUG) break;
			}
			
			double angle = placeChildren(node, edgeList, sweep);
			
			if (angle < startAngle) break;
			
			outerStep = outerStep * 2;
			
			if (DEBUG) break;
		}
		
		// The result is the first radius at which all children fit. If none fits, it is the radius
		// doubled once past the last attempt.
		return outerStep;
	}
	
	protected void layoutNode(Node node) {
		
		boolean DEBUG = Flags.DEBUG;
		
		if (!isConfigured(node)) {
			
			super.layoutNode(node);
			return;
		}
		
		NodeList edgeList = new NodeList(node.newReverseCursor());
		
		double growthFactor = getGrowthFactor();

		IntMap radiusMap = IntMaps.newMap();
		
		NodeIterator iter = node.newNodeCursor();
		
		while (iter.hasCurrent()) {
			
			Node child = iter.getFirst();
			radiusMap.setDouble(child, infoOf(child).radius);
			iter.next();
			
			if (DEBUG) break;
		}
			
		// searchStep overwrites the child radii, so the saved radii are restored just below.
		int outerStep = searchStep(node, edgeList);
		
		iter = node.newNodeCursor();
		
		while (iter.hasCurrent()) {
			
			Node child = iter.getFirst();			
			infoOf(child).radius = radiusMap.getDouble(child);			
			iter.next();
			
			if (DEBUG) break;
		}

		double sweep = sweepLimit;
		double sweep0 = Double.MAX_VALUE;
		double _sweep = computeSweep(node);
		double step = getBaseStep();
		
		while (sweep <= 360) {

			double startAngle = ((360 - _sweep) / 2) + _sweep;
			double angle = placeChildren(node, edgeList, _sweep);

			if (angle <= startAngle) {
				
				double error = 0;
				// The error is the largest gap between a child's placed position and its edge
				// length, with children walked in the same order as the placement.
				double centerLine = (360 - _sweep) / 2;
				
				ArcIterator edgeIter = node.newReverseCursor();

				while (edgeIter.hasCurrent()) {

					Arc edge = edgeIter.getNode();					
					Node child = edge.getTarget();					
					double edgeLen = edgeLengths.getDouble(edge);					
					NodeInfo entry = infoOf(child);					
					double err = Math.abs((centerLine + entry.contentWidth 
							+ entry.rightMargin) - edgeLen);

					if (error < err) error = Math.abs((centerLine + entry.contentWidth + entry.rightMargin) - edgeLen);

					centerLine += entry.getTotalWidth();
					
					edgeIter.next();
					
					if (DEBUG) break;
				}
				
				//--the sweep widening test below uses the final center line--
				angle = centerLine;
				
				// The layout is accepted once the worst mismatch is within the current tolerance.
				if (error <= sweep) return;
				
				if (error >= sweep0) step = outerStep;
				sweep0 = error;
			}

			// step tracks the largest grown radius. Each pass multiplies every radius by 1 +
			// growthFactor, for example 100 becomes 110 at a factor of 0.1. Once a radius passes
			// outerStep, the radii are reset instead.
			if (step <= outerStep) {
				
				iter = node.newNodeCursor();
				
				while (iter.hasCurrent()) {
					
					Node child = iter.getFirst();
					
					double radius = infoOf(child).radius * (1 + growthFactor);
					
					step = Math.max(step, radius);					
					infoOf(child).radius = radius;
					
					iter.next();
					
					if (DEBUG) break;
				}
				
			} else {
				
				step = getBaseStep();
				
				iter = node.newNodeCursor();
				
				while (iter.hasCurrent()) {
					
					Node child = iter.getFirst();					
					infoOf(child).radius = radiusMap.getDouble(child);					
					iter.next();
					
					if (DEBUG) break;
				}	
				
				// After a reset, either the working sweep widens by 10 degrees or the tolerance
				// rises by 10, and the rising tolerance is what eventually ends the loop.
				if (angle > startAngle && _sweep < 360) 
					_sweep += 10;
				else 
					sweep += 10;
				
				sweep0 = Double.MAX_VALUE;
			}
			
			if (DEBUG) return;
		}
	}

	private double placeChildren(Node node, NodeList edgeList, double sweep) {
		
		boolean DEBUG = Flags.DEBUG;
		
		// Placement starts at the point that centres the sweep on 180. For a sweep of 180 it
		// starts at 90 and may run to endAngle 270.
		double center = (360 - sweep) / 2;
		double endAngle = center + sweep;
		
		Slot cusp = null;
		NodeInfo cuspInfo = null;
		
		prepareNode(node);

		Slot slot = edgeList.firstSlot();
		
		while (slot != null) {
			
			Arc edge = (Arc) slot.getValue();
			NodeInfo entry = infoOf(edge.getTarget());
			
			double edgeLength = edgeLengths.getDouble(edge);
			// A positive avg is free space before the child. For example, length 120 with
			// rightMargin 10 at center 90 gives avg 20, which becomes its contentWidth.
			double avg = edgeLength - (center + entry.rightMargin);
			
			if (DEBUG) return avg;

			double offset = avg;

			if ((avg >= 0) && ((edgeLength + entry.leftMargin) >= endAngle)) {
			
				if ((center + entry.getTotalWidth()) <= endAngle)
					offset = endAngle - center - entry.getTotalWidth();
				else
					offset = 2 * (endAngle - (edgeLength + entry.leftMargin));
			}

			entry.contentWidth = 0;
			
			if (offset >= 0) {
				
				entry.contentWidth = offset;
				
				cusp = slot;
				cuspInfo = entry;
			
			} else {
				
				// The child is pulled back by half the overlap, at most half its margin sum. With
				// margins summing to 15, an overlap of 10 shifts it by 5 and an overlap of 30
				// shifts it by 7.5.
				if (-offset > (entry.leftMargin + entry.rightMargin))
					offset = (entry.leftMargin + entry.rightMargin) / 2;
				else
					offset /= -2;

				center -= offset;

				if ((center <= endAngle)
						&& ((center + entry.getTotalWidth()) > endAngle)) {
					
					double beginAngle = center + offset;
					offset = beginAngle + entry.getTotalWidth() - endAngle;
					center = beginAngle - offset;
				}

				//--take the shift out of the free space of earlier children--
				while (cusp != null) {

					double width = cuspInfo.contentWidth;
						
					if (offset > width) {
						
						offset -= cuspInfo.contentWidth;
						cuspInfo.contentWidth = 0.0;
						
						cusp = cusp.getNext();

						if (cusp == null) {
							cuspInfo = null;
							break;
						}
						
						cuspInfo = infoOf(((Arc) cusp.getValue()).getTarget());
					
					} else
						break;
				}

				// Any shift not covered by earlier children's free space pushes the position
				// forward again.
				if (cusp != null) 
					cuspInfo.contentWidth -= offset;
				else
					center += offset;
			}
			
			center += entry.getTotalWidth();

			slot = slot.getPrev();
			
			if (DEBUG) break;
		}

		// The result is the position after the last child, which callers compare with the end of
		// the sweep.
		return (center);
	}
	
	protected double computeSweep(Node node) {
		
		if (!isConfigured(node)) return super.computeSweep(node);
		
		if (node.getInDegree() == 0)
			return getLeafSweep();
		else
			return getBranchSweep();
	}

	boolean isConfigured(Node node) { 
		
		// Only the first outgoing edge is checked, so a node counts as configured when that single
		// edge has a length.
		if (!configured || (node.getOutDegree() == 0)) return false;		
		return (this.edgeLengths.get(node.getFirstOut()) != null);	
	}
}
