package app.layout.chart;

import app.graph.Arc;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.layout2.PortConstraint;
import java.util.Comparator;

/**
 * <code>LayoutComparator</code> is used to sort edges according to their
 * <code>PortConstraint</code>s at the given target node.
 */
class LayoutComparator
	implements Comparator {
	
	// Values of different port types
	private static final int LARGE_PENALTY = -8; // Hard
	private static final int SMALL_PENALTY = -4; // Soft
	private static final int NO_PENALTY = 0; // None
	
	private LayoutGraph layout;
	private Node target; // Node whose edges are compared
	
	public LayoutComparator(LayoutGraph layout, Node target) {
		this.layout = layout;
		this.target = target;
	}
	
	/**
	 * Compares the given edges to each other according to their
	 * <code>PortConstraint</code>s at the target node.
	 */
	public int compare(Object object1, Object object2) {
		
		int penalty1 = NO_PENALTY; // Set the penalty to zero
		int penalty2 = NO_PENALTY;
		
		Arc a1 = (Arc)object1;
		Arc a2 = (Arc)object2;
		
		PortConstraint pc1;
		// The constraint comes from whichever end of the arc touches target; for an arc whose
		// source is target, the source end is used.
		if (target == a1.getSource()) {
			pc1 = PortConstraint.getSourceConstraint(layout, a1);
		} else {
			pc1 = PortConstraint.getTargetConstraint(layout, a1);
		}
		PortConstraint pc2;
		if (target == a2.getSource()) {
			pc2 = PortConstraint.getSourceConstraint(layout, a2);
		} else {
			pc2 = PortConstraint.getTargetConstraint(layout, a2);
		}
		
		// Change the penalty according to the kind of the first edge constraint
		if (pc1 != null && pc1.isStrong()) {
			penalty1 = LARGE_PENALTY;
		}
		penalty1 = penalty1 + penaltyOf(pc1);
		
		// Change the penalty according to the kind of the second edge constraint
		if (pc2 != null && pc2.isStrong()) {
			penalty2 = LARGE_PENALTY;
		}
		penalty2 = penalty2 + penaltyOf(pc2);
		
		// Sort according to the summed penalties
		if (penalty1 < penalty2) {
			return -1;
		} else if (penalty1 > penalty2) {
			return 1;
		}
		return 0;
	}
	
	/**
	 * Returns the penalty for the kind of the given constraint.
	 */
	private int penaltyOf(PortConstraint pc) {
		int penalty = NO_PENALTY;
		if (pc != null) {
			switch (pc.getSide()) {
			case 1 :
			case 2 :
			case 4 :
			case 8 :
				penalty = SMALL_PENALTY;
				break;
			default :
				penalty = NO_PENALTY;
				break;
			}
		}
		return penalty;
	}
	
	/**
	 * Changes the target of this comparator.
	 */
	public void setTarget(Node target) {
		this.target = target;
	}
}
