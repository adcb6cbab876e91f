/*
 * Models a node as an obstacle for edge label placement, using up to four nested boxes. These are
 * the node's own box, a box grown by a per-side Spacing, a box grown by one uniform margin, and an
 * expanded box that grows each side by the larger of the two. checkOverlap tests a candidate's
 * source-to-target segment against these boxes and reports which ones it meets as StateFlags.
 * getBoxFor turns such flags back into the box that fitsWithin and isClear test. The min and max
 * getters describe the expanded box.
 */
package app.layout2;

import app.geom.Distance;
import app.geom.Rect;
import app.geom.SweepInput;
import app.graph.Arc;
import app.graph.Node;

class NodeObstacle extends BoundaryShape {
	private final Node node;
	private final double minX;
	private final double maxX;
	private final double minY;
	private final double maxY;
	/**
	 * Null when spacing equals Spacing.NONE.
	 */
	private final Rect horizontalBox;
	/**
	 * Null when spaceAround is 0.
	 */
	private final Rect verticalBox;
	private final Rect nodeBox;
	private final Rect expandedBox;

	NodeObstacle(Node node, Rect nodeBox, Spacing spacing, double spaceAround,
										OrientedComparator comparator) {
		this(node, nodeBox, spacing, spaceAround);
	}

	private NodeObstacle(Node node, Rect nodeBox, Spacing spacing, double spaceAround) {
		this.node = node;
		this.nodeBox = nodeBox;
		this.horizontalBox = Spacing.NONE.equals(spacing) ? null
			: new Rect(
				nodeBox.getX()-spacing.left, nodeBox.getY()-spacing.top,
				nodeBox.getWidth()+spacing.left+spacing.right,
				nodeBox.getHeight()+spacing.top+spacing.bottom);
		this.verticalBox = spaceAround == 0 ? null
			: new Rect(
				nodeBox.getX()-spaceAround, nodeBox.getY()-spaceAround,
				nodeBox.getWidth()+2*spaceAround, nodeBox.getHeight()+2*spaceAround);
		if (horizontalBox == null && verticalBox == null) {
			// no extra space around the node
			this.expandedBox = nodeBox;
		} else {
			// grow each side by the larger of the spacing and the space around
			this.expandedBox = new Rect(
				nodeBox.getX() - Math.max(spacing.left, spaceAround),
				nodeBox.getY() - Math.max(spacing.top, spaceAround),
				nodeBox.getWidth() + Math.max(spacing.left, spaceAround) + Math.max(spacing.right, spaceAround),
				nodeBox.getHeight() + Math.max(spacing.top, spaceAround) + Math.max(spacing.bottom, spaceAround));
		}
		// Example: nodeBox (0,0,10,10), spacing left 2, right 5, top 0, bottom 1, and spaceAround
		// 3 give an expandedBox at (-3,-3) sized 18x16. So minX is -3, maxX 15, minY -3 and maxY
		// 13.
		this.minX = expandedBox.getX();
		this.maxX = expandedBox.getX() + expandedBox.getWidth();
		this.minY = expandedBox.getY();
		this.maxY = expandedBox.getY() + expandedBox.getHeight();
	}

	public Node getNode() {return node;}
	public double getMinX() {return minX;}
	public double getMaxX() {return maxX;}
	public double getMinY() {return minY;}
	public double getMaxY() {return maxY;}

	public int getSideCount() {return 0;}

	public boolean fitsWithin(Arc edge, double labelHeight, double labelWidth, FitChecker fitTest, StateFlags state) {
		// The margin is half the label height less 0.001, so the tested box grows by slightly less
		// than half the label on each side.
		final double halfWidth = (labelHeight * 0.5 - 0.001);
		return fitTest.fitsRect(getBoxFor(state), halfWidth);
	}

	boolean isClear(Arc edge, double labelHeight, double labelWidth,
						Distance sourcePoint, Distance targetPoint, StateFlags state) {
		// Returns true when the segment from sourcePoint to targetPoint meets the chosen box grown
		// by halfWidth.
		final double halfWidth = (labelHeight * 0.5 - 0.001);
		Rect box = getBoxFor(state);
		return SweepInput.rectIntersects(
			box.x - halfWidth, box.y - halfWidth, box.x + box.width + halfWidth,
			box.y + box.height + halfWidth, sourcePoint.x, sourcePoint.y,
			targetPoint.x, targetPoint.y);
	}

	/**
	 * Maps flags to a box: marked and visited together give the bare node box, visited alone the
	 * Spacing box, marked alone the uniform-margin box, and neither the expanded box. A missing
	 * optional box falls back to the node box.
	 */
	private Rect getBoxFor(StateFlags state) {
		if (StateFlags.getMarked(state) && StateFlags.getVisited(state)) {
			return nodeBox;
		}
		if (StateFlags.getVisited(state)) {
			return horizontalBox != null ? horizontalBox : nodeBox;
		}
		if (StateFlags.getMarked(state)) {
			return verticalBox != null ? verticalBox : nodeBox;
		}
		return expandedBox;
	}

	/**
	 * Returns all three flags set when StateCache reports the candidate blocked. Returns null when
	 * the segment, widened by half the candidate width less 0.001, misses the expanded box.
	 * Otherwise it returns flags naming the inner boxes the segment meets.
	 */
	StateFlags checkOverlap(LabelCandidate candidate, LabelCandidate[][] statesCache) {
		// The cache row is chosen by the candidate's edge index, so statesCache needs a row for
		// each edge index in use.
		if(StateCache.isBlocked(candidate, this, statesCache[candidate.getEdge().getIndex()])) {
			return new StateFlags(true, true, true);
		} else {
			final double halfWidth = (candidate.getWidth() * 0.5 - 0.001);
			Distance sourcePoint = candidate.getSourcePoint();
			Distance targetPoint = candidate.getTargetPoint();
			if (SweepInput.rectIntersects(
					expandedBox.x - halfWidth, expandedBox.y - halfWidth,
					expandedBox.x + expandedBox.width + halfWidth,
					expandedBox.y + expandedBox.height + halfWidth,
					sourcePoint.x, sourcePoint.y, targetPoint.x, targetPoint.y)) {
				StateFlags result = new StateFlags();
				// With no optional boxes, the expanded box is the node box itself, so the full
				// result is returned at once. The same happens whenever the node box itself is
				// hit.
				if ((verticalBox == null && horizontalBox == null) ||
					SweepInput.rectIntersects(
						nodeBox.x - halfWidth, nodeBox.y - halfWidth,
						nodeBox.x + nodeBox.width + halfWidth,
						nodeBox.y + nodeBox.height + halfWidth,
						sourcePoint.x, sourcePoint.y, targetPoint.x, targetPoint.y)) {
						StateFlags.setChanged(result, true);
						StateFlags.setMarked(result, true);
						StateFlags.setVisited(result, true);
						return result;
					}
				// A hit on the uniform-margin box sets visited, and a hit on the Spacing box sets
				// marked. When both are set, getBoxFor later picks the bare node box.
				if (verticalBox != null) {
					if (SweepInput.rectIntersects(
							verticalBox.x - halfWidth, verticalBox.y - halfWidth,
							verticalBox.x + verticalBox.width + halfWidth,
							verticalBox.y + verticalBox.height + halfWidth,
							sourcePoint.x, sourcePoint.y, targetPoint.x, targetPoint.y)) {
							StateFlags.setVisited(result, true);
					}
				}
				if (horizontalBox != null) {
					if (SweepInput.rectIntersects(
							horizontalBox.x - halfWidth, horizontalBox.y - halfWidth,
							horizontalBox.x + horizontalBox.width + halfWidth,
							horizontalBox.y + horizontalBox.height + halfWidth,
							sourcePoint.x, sourcePoint.y, targetPoint.x, targetPoint.y)) {
							StateFlags.setMarked(result, true);
					}
				}
				// An empty result means the segment met only the expanded box.
				return result;
			} else {
				return null;
			}
		}
	}

	/**
	 * Returns the expanded box, the same one the min and max getters describe.
	 */
	public Rect getBounds() {return expandedBox;}
}
