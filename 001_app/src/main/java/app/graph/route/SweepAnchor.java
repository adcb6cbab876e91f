package app.graph.route;

import app.layout2.Side;
import app.layout2.SweepItem;
import java.util.Iterator;
import java.util.List;
import app.geom.Bounds;
import app.geom.Distance;
import app.geom.Rect;

/**
 * Movable anchor for a group of sweep items. Moving the anchor shifts
 * every item by the same offset.
 */
class SweepAnchor {
	/** Bounds of the node's layer. */
	private Bounds layer;
	/** Current anchor point. */
	private Distance anchor;
	/** Anchor point the node was created with. */
	private final Distance initialAnchor;
	/** Sweep items moved along with the anchor. */
	private final List sweepItems;
	/** The side of this node. */
	private final Side kind;
	/** The start point coordinates of this route node. */
	private final Distance startPoint;
	/** The end point coordinates of this route node. */
	private final Distance endPoint;
	RouteTracker owner;
	EdgeRouteRequest solution;
	Rect bounds;

	SweepAnchor(Distance anchor, Bounds layer, List sweepItems, Side kind, Distance startPoint, Distance endPoint) {
		this.layer= layer;
		this.anchor= anchor;
		this.initialAnchor= anchor;
		this.sweepItems= sweepItems;
		this.kind= kind;
		this.startPoint= startPoint;
		this.endPoint= endPoint;
	}

	public Bounds getLayer() {
		return layer;
	}

	public Distance getAnchor() {
		return anchor;
	}

	public Side getKind() {
		return kind;
	}

	public Distance getStartPoint() {
		return startPoint;
	}

	public Distance getEndPoint() {
		return endPoint;
	}

	/**
	 * Each item is placed at its route node's end point plus the shift from the initial anchor.
	 * Positions are not built from the items' current positions. For example, anchor (0,0) to
	 * (5,3) with end point (10,10) gives (15,13). The anchor is updated only after all items move.
	 */
	void moveTo(Distance dp) {
		boolean na= LayoutStage.flag;
		double deltaX= dp.getX() - initialAnchor.getX();
		double deltaY= dp.getY() - initialAnchor.getY();
		SweepItem swv;
		Distance dp0;

		for (Iterator iter= sweepItems.iterator(); iter.hasNext(); ) {
			swv= (SweepItem) iter.next();
			dp0= swv.getItem().getRouteNode().getEndPoint();
			swv.setPosition(dp0.getX() + deltaX, dp0.getY() + deltaY);
			if (na) return;
			if (na) break;
		}
		anchor= dp;
	}
}
// end of class SweepAnchor
