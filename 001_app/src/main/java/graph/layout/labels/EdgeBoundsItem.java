package graph.layout.labels;

import app.geom.Distance;
import app.geom.Rect;
import app.geom.SweepHandler;
import app.graph.Arc;

/**
 * An item holding an edge with its source and target positions
 * and the bounding box of the segment between them.
 *
 */

class EdgeBoundsItem implements SweepHandler {
	
	/**
	 * Positions are kept as given; the bounds are computed once and not recomputed.
	 */
	private Arc edge;
	private Distance sourcePos;
	private Distance targetPos;
	
	private Rect bounds;
	
	EdgeBoundsItem(Arc edge, Distance sourcePos, Distance targetPos) {
		
		this.edge = edge;
		this.sourcePos = sourcePos;
		this.targetPos = targetPos;
		
		// The box is normalized so width and height are never negative. Source (5,2) and target
		// (1,8) give x 1, y 2, width 4, height 6.
		double left = Math.min(sourcePos.x, targetPos.x);
		double right = Math.max(sourcePos.x, targetPos.x);
		double top = Math.min(sourcePos.y, targetPos.y);
		double bottom = Math.max(sourcePos.y, targetPos.y);
		
		bounds = new Rect(left, top, right - left, bottom - top);
	}

	Arc getEdge() {	return edge; }
	Distance getSourcePos() { return sourcePos; }
	Distance getTargetPos() { return targetPos; }
	
	public Rect getBounds() { return bounds; }
}
