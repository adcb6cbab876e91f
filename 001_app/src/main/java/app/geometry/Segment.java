package app.geometry;

import java.util.Comparator;

import app.graph.Switches;

/**
 * Represents a line segment between two endpoints.
 */
public class Segment  {
    /**
     * Every predicate and the endpoint ordering come from this kernel, so two segments meant to be
     * compared should share one kernel.
     */
    private final GeometryKernel kernel;
    private final Point2 start;
    private final Point2 end;
    /**
     * low and high hold the endpoints in the order given by the kernel's segment comparator, and
     * contains uses them as the bounds of the range check.
     */
    private Point2 low;
    private Point2 high;
    private final ExactNumber alpha;
    private final ExactNumber beta;

    /**
     * Creates a line segment from startPoint to endPoint.
     *
     * @param  startPoint the first end point
     * @param  endPoint the second end point
     * @param  geometryKernel kernel providing the predicates for this segment
     */
    public Segment( Point2 startPoint, Point2 endPoint, GeometryKernel geometryKernel) {
        int flipState = Point2.flipSigns;
        start = startPoint;
        end = endPoint;
        // alpha and beta are the direction from the first point to the
        // second point, scaled by both weights
        alpha = end.getX().multiply(start.getWeight()).subtract(start.getX().multiply(end.getWeight()));
        beta  = end.getY().multiply(start.getWeight()).subtract(start.getY().multiply(end.getWeight()));

        kernel = geometryKernel;
        if (kernel.segmentComparator().compare(start,end) < 0) {
          low = start;
          high = end;
        }
        else {
          low = end;
          high = start;
        }
        // The counter is written back only while Switches.active is set, so each segment built in
        // that state raises Point2.flipSigns by one.
        if (Switches.active) {
          flipState++;
          Point2.flipSigns = flipState;
        }
    }

    /**
     * Returns the first end point of this segment with
     * the *original* coordinates.
     *
     * @return the first end point
     */
    public Point2 getStart() {
        return start;
    }

    /**
     * Returns the second end point of this segment with
     * the *original* coordinates.
     *
     * @return the second end point
     */
    public Point2 getEnd() {
        return end;
    }

    /**
     * Returns the alpha value of this segment's line representation.
     *
     * @return alpha
     */
    public ExactNumber getAlpha() {
        return alpha;
    }

    /**
     * Returns the beta value of this segment's line representation.
     *
     * @return beta
     */
    public ExactNumber getBeta() {
        return beta;
    }

    /**
     * Tests whether this segment is degenerate, that is,
     * has coincident endpoints.
     *
     * @return true if this segment is degenerate
     */
    public boolean isDegenerate() {
        return (alpha.signum() == 0 && beta.signum() == 0);
    }

    /**
     * Returns true if the point lies on this segment.
     *
     * @param t point to check
     */
    public boolean contains(Point2 t) {
        // A degenerate segment has no direction, so the orientation test below cannot be used and
        // only the single point can match.
        if (isDegenerate()) return start.equals(t);
        Point2 from = getStart();
        Point2 to = getEnd();
        // The point has to lie on the supporting line first; the range check below only looks at
        // position along that line.
        if (kernel.orientation(from, to, t) != 0) {
            return false;
        }
        Comparator comparator = kernel.segmentComparator();
        return comparator.compare(low,t) <= 0
            && comparator.compare(t,high) <= 0;
    }

    /**
     * Returns {@code true} if this segment and the given one
     * have at least one point in common.
     *
     * @param  d the other segment to check
     */
    public boolean overlaps(Segment d) {
        // Degenerate cases are handled first, because sideOf against a segment with zero direction
        // cannot separate points.
        if (isDegenerate()) return d.contains(start);
        if (d.isDegenerate()) return contains(d.getStart());
        int side1 = kernel.sideOf(this, d.getStart());
        int side2 = kernel.sideOf(this, d.getEnd());
        int side3 = kernel.sideOf(d, getStart());
        int side4 = kernel.sideOf(d, getEnd());

        // collinear segments: check whether an endpoint of one lies on the other
        if (side1 == 0 && side2 == 0)
            return d.contains(getStart()) || d.contains(getEnd())
                || contains(d.getStart()) || contains(d.getEnd());
        // Proper crossing: each segment's endpoints must get different side values with respect to
        // the other segment.
        return side1 != side2 && side3 != side4;
    }

    /**
     * Returns the intersection point of this segment and the given one
     * if it is exists, <tt>null</tt> otherwise.
     */
    public Point2 intersection(Segment d) {
        // In the collinear case the checks run in a fixed order: this segment's start, then its
        // end, then d's start, then d's end. The first point that lies on the other segment is
        // returned.
        Point2 startPt = start;
        Point2 endPt = end;
        Point2 dStart = d.getStart();
        Point2 dEnd = d.getEnd();

        if (isDegenerate())
            return d.contains(startPt) ? startPt : null;
        if (d.isDegenerate())
            return contains(dStart) ? dStart : null;

        int side1 = kernel.sideOf(this, dStart);
        int side2 = kernel.sideOf(this, dEnd);
        int side3 = kernel.sideOf(d, getStart());
        int side4 = kernel.sideOf(d, getEnd());

        // collinear segments: return an endpoint that lies on the other segment
        if (side1 == 0 && side2 == 0) {
            if(d.contains(startPt))
              return  startPt;
            if (d.contains(endPt))
              return endPt;
            if (contains(dStart))
              return dStart;
            if (contains(dEnd))
              return dEnd;
            return null;
        }
        // An intersection is computed only when the side tests show a crossing, so a parallel line
        // pair seen here has already been handled.
        return side1 != side2 && side3 != side4 ? computeIntersection(d) : null;
    }


    /**
     * Computes the intersection point of the lines through the two segments.
     * Returns <tt>null</tt> if the lines are parallel.
     */
    public Point2 computeIntersection(Segment d) {
        Point2 endPt0 = start;
        Point2 endPt1 = end;
        Point2 endPt2 = d.getStart();
        Point2 endPt3 = d.getEnd();
        // denom is the cross product of the two direction vectors. It is zero exactly when the
        // lines are parallel or the same line.
        ExactNumber denom =
            beta.multiply(d.getAlpha()).subtract(d.getBeta().multiply(alpha));
        if (denom.signum() == 0)
            return null;
        // n0 and n1 use raw x and y and ignore the weights, so the result is in homogeneous
        // coordinates with denom as the weight. It is exact for points with unit weight.
        ExactNumber n0 = endPt1.getX().multiply(endPt0.getY()).subtract(endPt0.getX().multiply(endPt1.getY()));
        ExactNumber n1 = endPt3.getX().multiply(endPt2.getY()).subtract(endPt2.getX().multiply(endPt3.getY()));
        ExactNumber num0 = n1.multiply(alpha).subtract(n0.multiply(d.getAlpha()));
        ExactNumber num1 = n1.multiply(beta).subtract(n0.multiply(d.getBeta()));
        // Point2 negates all three parts when denom is not positive, so the sign of denom does not
        // matter here.
        return new Point2(num0,num1,denom);
    }


    /**
     * Two segments are equal if their start points and end points are equal.
     *
     * @param  o  the Object with which to compare this <code>Object</code>
     * @return    true if this Object is equal to the other Object
     */
    public boolean equals(Object o) {
        // this is reflexive
        if (o == this) {
            return true;
        }
        // not the same type
        if (!(o instanceof Segment)) {
            return false;
        }
        Segment other = (Segment) o;
        // This is ordered equality, so a segment from p to q is not equal to one from q to p.
        return other.getStart().equals(start) && other.getEnd().equals(end);
    }


    public int hashCode() {
        // Point2.hashCode uses the raw homogeneous parts, while Point2.equals compares across
        // weights. Two equal points with different weights can therefore give different hashes.
        return 31 * start.hashCode() + end.hashCode();
    }


    /**
     * Returns a <code>String</code> representation of this object.
     *
     * @return    a <code>String</code> representation of this object
     */
    public String toString() {
        return "[S: " + start + " - T:" + end + ']';
    }


}
