/*
 * Links a layout part to the bound groups that enclose it inside a ForcePassContext. The first two
 * constructors take an explicit horizontal or vertical pair and leave the other pair null. The
 * third derives all four groups from a node–edge matching, or takes the outermost groups when the
 * matching is null, and registers the part with them. side records which constructor ran.
 */
package app.layout.force;

import java.util.Iterator;

import app.layout.graph.NodeEdgeMatching;
import app.layout.graph.NodeEdgePair;

final class SideBounds {
	public static final byte SIDE_TOP = 0;
	public static final byte SIDE_LEFT = 1;
	public static final byte SIDE_RIGHT = 2;
	private final LayoutNodeView part;
	private HorizontalBoundGroup leftBound;
	private HorizontalBoundGroup rightBound;
	private VerticalBoundGroup topBound;
	private VerticalBoundGroup bottomBound;
	private final byte side;
	private final ForcePassContext owner;

	SideBounds(ForcePassContext owner, LayoutNodeView part, HorizontalBoundGroup left, HorizontalBoundGroup right) {
		this.owner = owner;
		this.leftBound = left;
		this.rightBound = right;
		this.part = part;
		this.bottomBound = null;
		this.topBound = null;
		// side 0 makes isLeft true and leaves getTop and getBottom returning null.
		this.side = 0;
	}

	SideBounds(ForcePassContext owner, LayoutNodeView part, VerticalBoundGroup top, VerticalBoundGroup bottom) {
		this.owner = owner;
		this.bottomBound = bottom;
		this.topBound = top;
		this.part = part;
		this.rightBound = null;
		this.leftBound = null;
		// side 1 makes isRight true and leaves getLeft and getRight returning null.
		this.side = 1;
	}

	SideBounds(ForcePassContext owner, LayoutNodeView part, NodeEdgeMatching matching) {
		int trace = ForceLayoutSettings.trace;
		this.owner = owner;
		this.part = part;
		this.side = 2;
		if (matching != null) {
			// The sentinel extremes let the first pair set both the minimum and the maximum.
			int minNode = Integer.MAX_VALUE;
			int maxNode = Integer.MIN_VALUE;
			int minEdge = Integer.MAX_VALUE;
			int maxEdge = Integer.MIN_VALUE;
			Iterator iterator = matching.getPairs().iterator();

			// Index ranges covered by the matched pairs select the enclosing bound groups.
			while (iterator.hasNext()) {
				NodeEdgePair pair = (NodeEdgePair)iterator.next();
				int nodeIndex = pair.getNode().getIndex();
				minNode = Math.min(minNode, nodeIndex);
				maxNode = Math.max(maxNode, nodeIndex);
				int edgeIndex = pair.getEdge().getIndex();
				minEdge = Math.min(minEdge, edgeIndex);
				maxEdge = Math.max(maxEdge, edgeIndex);
				if (trace != 0) {
					break;
				}
			}

			this.leftBound = ForcePassContext.getXNodes(owner)[minNode];
			// Right and bottom take the index after the maximum, so node indices 2 to 4 select
			// xNodes[2] and xNodes[5].
			this.rightBound = ForcePassContext.getXNodes(owner)[maxNode + 1];
			this.topBound = ForcePassContext.getYNodes(owner)[minEdge];
			this.bottomBound = ForcePassContext.getYNodes(owner)[maxEdge + 1];
			// An unsorted matching raises the shared spacing to at least the part's radius, which
			// enlarges every radius the context computes afterwards.
			if (!matching.isSorted()) {
				ForcePassContext.setNodeSpacing(owner, Math.max(ForcePassContext.getNodeSpacing(owner), part.getRadius()));
			}
		} else {
			this.leftBound = ForcePassContext.getXNodes(owner)[0];
			this.rightBound = ForcePassContext.getXNodes(owner)[ForcePassContext.getXNodes(owner).length - 1];
			this.topBound = ForcePassContext.getYNodes(owner)[0];
			this.bottomBound = ForcePassContext.getYNodes(owner)[ForcePassContext.getYNodes(owner).length - 1];
		}

		// Only this constructor registers the part: as an upper member of its left and top groups
		// and a lower member of its right and bottom groups.
		this.leftBound.addUpperMember(part);
		this.rightBound.addLowerMember(part);
		this.topBound.addUpperMember(part);
		this.bottomBound.addLowerMember(part);
	}

	public boolean isLeft() {
		return this.side == 0;
	}

	public boolean isRight() {
		return this.side == 1;
	}

	public LayoutNodeView getPart() {
		return this.part;
	}

	public VerticalBoundGroup getBottom() {
		return this.bottomBound;
	}

	public HorizontalBoundGroup getLeft() {
		return this.leftBound;
	}

	public HorizontalBoundGroup getRight() {
		return this.rightBound;
	}

	public VerticalBoundGroup getTop() {
		return this.topBound;
	}
}
