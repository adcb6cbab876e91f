/*
 * Pushes a node sideways relative to the segment from one position to another, acting only on
 * nodes whose projection falls within the segment and that lie on one side within the limit
 * distance. The endpoint setter precomputes the segment vector and its perpendicular unit
 * components so that applyForce needs only dot and cross products; the strength falls linearly
 * from full at the line to zero at the limit.
 */
package app.layout.force;

public class LineConstraint extends ActivatableForce {

	protected ReadablePosition from, to;

	/**
	 * directionY and normalX are the two components of the unit perpendicular (deltaY, -deltaX) /
	 * length; if the endpoints coincide, length is 0 and both become NaN or infinite.
	 */
	protected double deltaX, deltaY, length, directionY, normalX, limit;

	public void setEndpoints(ReadablePosition x, ReadablePosition y) {
		from = x;
		to = y;
		deltaX = to.getX() - from.getX();

		deltaY = to.getY() - from.getY();

		length = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
		directionY = deltaY / length;
		normalX = -deltaX / length;
	}

	public double getLimit() {
		return limit;
	}

	public void setLimit(double d) {
		limit = d;
	}

	public LineConstraint(ReadablePosition from, ReadablePosition to, double limit) {
		this(from, to, limit, true);
	}

	protected LineConstraint(ReadablePosition from, ReadablePosition to, double limit,
			boolean clamp) {
		super(clamp);
		setEndpoints(from, to);
		this.limit = limit;
	}

	public ReadablePosition applyForce(LayoutNodeView p, LayoutContext c, Displacement z) {
		ReadablePosition p2 = p.getPosition();

		double deltaXP = p2.getX() - from.getX();

		double deltaYP = p2.getY() - from.getY();

		// Signed perpendicular distance as the cross product over length. With a segment from
		// (0,0) to (10,0), a point at (5,-3) gives 3 and a point at (5,3) gives -3.
		double dist = (deltaXP * deltaY - deltaYP * deltaX) / length;

		// When disabled, distance is measured to the node's edge rather than its centre.
		if (!enabled) {
			dist = dist - p.getRadius();
		}

		if (dist > limit) {
			return z;
		}
		// Points on the line or on the negative side receive nothing, so only one side is
		// affected.
		if (dist <= .001) {
			return z;
		}

		// The expression equals -((p - to) . d) / length; a negative value means the point lies
		// past the far endpoint.
		if ((p2.getX() - to.getX()) * normalX - (p2.getY() - to.getY())
				* directionY < 0) {
			return z;
		}

		// Positive here means the point projects before the start endpoint.
		if ((p2.getX() - from.getX()) * normalX - (p2.getY() - from.getY())
				* directionY > 0) {
			return z;
		}

		// Example: dist 3, limit 6 gives factor 0.5; for the segment above the perpendicular is
		// (0,-1), so when enabled z becomes (0, 0.5), toward the line, and otherwise (0, -0.5),
		// away from it.
		double limitFactor = 1 - (dist / limit);
		double corrX = directionY * limitFactor;
		double corrY = normalX * limitFactor;
		z.setX(enabled ? -corrX : corrX);
		z.setY(enabled ? -corrY : corrY);
		z.setZ(0d);
		return z;
	}
}
