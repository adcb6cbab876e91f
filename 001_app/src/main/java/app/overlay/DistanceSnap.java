package app.overlay;

import java.awt.geom.Point2D;
import app.config.ArraySorter;
import app.geom.Distance;

/**
 * A snapping position on a specified axis, defining a position to snap to
 * when a coordinate of a point on that axis is closer than the specified
 * distance.
 *
 */
public abstract class DistanceSnap implements Comparable {

	/**
	 * The distance to the anchor that defines when the mouse cursor is
	 * close enough to snap.
	 */
	private double distance;

	/**
	 * A reference to the anchor that is painted for this snap.
	 */
	private Paintable anchor;

	/**
	 * A mode that defines that no snapping occurred.
	 */
	public static final byte MODE_NONE = 0;

	/**
	 * A mode that defines snapping in only the X coordinate.
	 */
	public static final byte MODE_X = 1;

	/**
	 * A mode that defines snapping in only the Y coordinate.
	 */
	public static final byte MODE_Y = 2;

	/**
	 * A mode that defines snapping in both coordinates.
	 */
	public static final byte MODE_XY = MODE_X | MODE_Y;

	/**
	 * Shared no-op snap with zero distance. It gets a non-null drawable so its constructor never
	 * falls back to DEFAULT, which is still null while it is being built.
	 */
	public static final DistanceSnap DEFAULT = new NoSnap(0.0, new EmptyDrawable());

	private Object data;

	/**
	 * Creates a new snap at the specified distance.
	 *
	 * @param ed the distance
	 */
	protected DistanceSnap(double ed) {
		this(ed, null);
	}

	/**
	 * Creates a new snap object with the specified distance and target object.
	 *
	 * @param ed the distance.
	 * @param target the anchor to use.
	 */
	protected DistanceSnap(double ed, Paintable target) {
		this(ed, target, null);
	}

	protected DistanceSnap(double ed, Paintable target, Object data) {
		this.distance = ed;
		// A snap made without an anchor borrows DEFAULT's target instead of keeping null.
		if(target == null) {
			target = DEFAULT.getTarget(null, null);
		}
		this.anchor = target;
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	protected void setData(Object data) {
		this.data = data;
	}

	public double getDistance() {
		return distance;
	}

	/**
	 * Does the implementation-specific part of a snap to a target location.
	 */
	public abstract byte snap(Distance draggedStart, Point2D.Double proposed, byte snapMode);

	public abstract boolean isConnected(Distance draggedStart, Distance proposed, byte snapMode);

	/**
	 * Orders snaps by distance. Passing a non-DistanceSnap throws ClassCastException.
	 */
	public int compareTo(Object o) {
		DistanceSnap f = (DistanceSnap)o;
		return ArraySorter.compare(getDistance(), f.getDistance());
	}

	/**
	 * Returns the anchor for painting.
	 *
	 * @param target the router that is snapping.
	 * @param d the point that the snap was computed for, when relevant.
	 * @return a paintable defining the context to paint to.
	 */
	public Paintable getTarget(RouterBase target, Distance d) {
		return anchor;
	}

	/**
	 * Same as the five-argument form with null data.
	 */
	public static DistanceSnap create(double distance, Paintable anchor,
			boolean isFixed, double snap) {
		return new ParamSnap(distance, anchor, isFixed, snap, null);
	}

	public static DistanceSnap create(double distance, Paintable anchor,
			boolean isFixed, double snap, Object data) {
		return new ParamSnap(distance, anchor, isFixed, snap, data);
	}
}
