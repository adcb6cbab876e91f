/*
 * Snaps a dragged point onto the nearest snap position among a non-empty list of grid snappers,
 * with offsets measured from a fixed origin. snap turns the proposed point into an offset from
 * origin and asks nearestOffset for the correction. It applies that correction on each axis where
 * it is below radius divided by the view zoom. isConnected separately collects into touching every
 * snapper whose maximum snap distance from the offset is exactly zero. getTarget wraps this snap
 * in a GridPainter, and touching and origin are exposed through static accessors.
 */
package app.overlay;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import app.geom.Distance;
import app.geom.Interval;

/**
 * A snap that moves the proposed point by the offset to the nearest snap
 * position of the moving objects.
 */
class MovingObjectsSnap extends DistanceSnap {

	private Coordinate view;
	private double radius;
	private Distance origin;
	private List movingObjects;
	private List touching;

	public MovingObjectsSnap(double distance, Coordinate view, double radius, Distance origin, List movingObjects) {
		super(distance);
		if(movingObjects.isEmpty()) {
			throw new IllegalArgumentException("movingObjects is empty.");
		}

		this.view = view;
		this.radius = radius;
		this.origin = origin;
		this.movingObjects = movingObjects;
		this.touching = new ArrayList();
	}

	public byte snap(Distance draggedStart, Point2D.Double proposed, byte snapMode) {
		// find the nearest object.
		Interval i = nearestOffset(proposed.x - origin.x, proposed.y - origin.y);
		double dx = Math.abs(i.getDx());
		double dy = Math.abs(i.getDy());
		// The threshold shrinks as zoom grows. With radius 10 and zoom 2, rep is 5, so an offset
		// of dx 3, dy 7 moves only x and returns MODE_X. The incoming snapMode is not consulted.
		double rep = radius / view.getZoom();
		if(Math.max(dx, dy) < rep) {
			proposed.x+=i.getDx();
			proposed.y+=i.getDy();
			return MODE_X | MODE_Y;
		} else if(dx < rep) {
			proposed.x+=i.getDx();
			return MODE_X;
		} else if(dy < rep) {
			proposed.y += i.getDy();
			return MODE_Y;
		} else {
			return MODE_NONE;
		}
	}

	/**
	 * Returns the offset from the specified point to the snap position of
	 * the nearest moving object.
	 */
	private Interval nearestOffset(double x, double y) {
		GridSnapper nearestSnap = null;
		GridSnapper secondSnap = null;
		double nearestDistance = Double.MAX_VALUE;
		double secondDistance = Double.MAX_VALUE;
		double scale = view.getScale();
		// Tracks the nearest and second-nearest snappers. Strict comparison keeps the earlier
		// snapper as nearest on ties.
		for(int i = 0; i < movingObjects.size(); i++) {
			GridSnapper g = (GridSnapper)movingObjects.get(i);
			double distance = g.minSnapDistance(scale, x, y);
			// find the nearest to the specified point
			if(distance < nearestDistance) {
				secondDistance = nearestDistance;
				nearestDistance = distance;
				secondSnap = nearestSnap;
				nearestSnap = g;
			} else if(distance < secondDistance) {
				secondDistance = distance;
				secondSnap = g;
			}
		}

		// Stays null when no snapper reports a distance below Double.MAX_VALUE.
		if(nearestSnap == null) {
			// no moving object: return an offset that never snaps
			return new Interval(Double.MAX_VALUE, Double.MAX_VALUE);
		}

		Interval delta = nearestSnap.computeSnapDelta(scale, x, y);
		if(secondSnap == null) {
			return delta;
		} else {
			double iX = delta.getDx();
			double iY = delta.getDy();
			Interval fixedDelta = nearestSnap.computeSnapDelta(scale, x, y);
			// An axis takes the fixedDelta value only when it is finite and the nearest snapper
			// fixes that axis.
			if(fixedDelta.getDx() < Double.MAX_VALUE && nearestSnap.isXFixed()) {
				iX = fixedDelta.getDx();
			}
			if(fixedDelta.getDy() < Double.MAX_VALUE && nearestSnap.isYFixed()) {
				iY = fixedDelta.getDy();
			}
			return new Interval(iX, iY);
		}
	}

	public boolean isConnected(Distance draggedStart, Distance proposed, byte snapMode) {
		// Cleared on each call so touching reflects only the latest proposed point.
		touching.clear();
		double dx = proposed.x - origin.x;
		double dy = proposed.y - origin.y;
		double zoom = view.getScale();
		for(int i = 0; i < movingObjects.size(); i++) {
			GridSnapper g = (GridSnapper)movingObjects.get(i);
			double d = g.maxSnapDistance(zoom, dx, dy);
			if(d == 0) {
				touching.add(g);
			}
		}
		return !touching.isEmpty();
	}

	public Paintable getTarget(RouterBase target, Distance d) {
		return new GridPainter(this, d);
	}

	static List getTouching(MovingObjectsSnap snap) {
		return snap.touching;
	}

	static Distance getOrigin(MovingObjectsSnap snap) {
		return snap.origin;
	}

}
