package app.overlay;

import java.awt.geom.Rectangle2D;
import app.geom.Distance;

/**
 * The snap of an edge segment (a pair of endpoints) onto a guide: a ParamSnap whose guide is shown
 * fitted to the segment where the drag puts it.
 */
class ResizeCollision extends ParamSnap {
	private final EndpointPair pair;
	private final RangeGuide guide;

	ResizeCollision(EndpointPair pair, double distance, Paintable target, boolean isFixed, double snap, Object data, RangeGuide guide) {
		super(distance, target, isFixed, snap, data);
		this.pair = pair;
		this.guide = guide;
	}

	public Paintable getTarget(RouterBase router, Distance d) {
		double dx = d.x - router.getPosition().x, dy = d.y - router.getPosition().y;
		Endpoint a = EndpointPair.getFirst(pair), b = EndpointPair.getSecond(pair);
		Rectangle2D r = new Rectangle2D.Double(a.projectX(dx), a.projectY(dy), 0, 0);
		r.add(b.projectX(dx), b.projectY(dy));
		return ((ResizableElement) guide).createPainter(r);
	}
}
