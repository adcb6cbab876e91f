/*
 * Moves a position and a direction along a java.awt GeneralPath by arc length, so equal steps of
 * progress cover equal lengths of path. start flattens the path into straight segments. It records
 * each vertex, the fraction of total length reached at each vertex and a unit direction per
 * segment, then places the position at the first vertex. setProgress maps a fraction from 0 to 1
 * onto the matching segment and interpolates linearly, writing into the position and tangent
 * listeners. Before start, after reset, or when the path is null or has no current point,
 * setProgress does nothing.
 */
package app.overlay;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.List;

import app.config.MutablePoint2;
import app.config.Point2;
import app.config.PointUtil;
import app.config.PositionListener;

class PathMotion extends Animation {

    /**
     * Cumulative length fraction at each vertex, parallel to points; the first entry is 0 and the
     * last is forced to 1.
     */
    double[] arcFractions;
    /**
     * Index of the segment the last progress value fell in; it only moves forward and is reset to
     * 0 only by start.
     */
    int segmentIndex;
    Point2[] points;
    /**
     * One unit direction per segment, points.length - 1 entries, or a single zero vector when
     * there is one vertex; zero-length segments keep a zero vector.
     */
    Point2[] tangents;
    GeneralPath path;

    /** When set, the path points are stored in reverse order. */
    final boolean closed;

    /** position */
    final PositionListener position;

    final PositionListener tangent;
    /**
     * Scratch array reused for currentSegment; six doubles is the size PathIterator requires.
     */
    final double[] segmentBuffer;

    PathMotion(
            GeneralPath path,
            boolean closed,
            PositionListener position,
            PositionListener tangent,
            Session owner,
            long duration) {
        super(owner, duration);
        this.path = path;
        this.closed = closed;
        this.position = position;
        this.tangent = tangent;
        this.segmentBuffer = new double[6];

    }

    public void start() {
        boolean ___WARNING_DO_NOT_USE_OBJECT_EQUALITY = false;
        GeneralPath temp = this.getPath();
        // An empty path leaves points null and skips super.start, so the session is not begun and
        // later setProgress calls return at once.
        if ((temp == null) || (temp.getCurrentPoint() == null)) {
            this.points = null;
            return;
        }
        this.segmentIndex = 0;
        // First pass to compute arc-lengths.
        double totLen = 0.0d;
        double lastLen = 0.0d;
        Point2 lastPt = null;
        Point2 firstPt = null;
        List points = new ArrayList();
        // The flattening iterator with flatness 0.5 replaces curves with line segments, so only
        // move, line and close segments appear and coordinates sit in the first two buffer
        // entries.
        PathIterator itr = temp.getPathIterator(null, 0.5d);
        scan: while (!itr.isDone()) {
            int type = itr
                    .currentSegment(this.segmentBuffer);
            boolean first = points.isEmpty();
            if (___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                break;
            }
            // Every segment after the first adds its distance from the previous point, including a
            // move to a new subpath, so the motion crosses gaps between subpaths as straight
            // lines.
            if (!first) {
                double dx = this.segmentBuffer[0] - lastPt.getX();
                double dy = this.segmentBuffer[1] - lastPt.getY();
                totLen += PathMotion.length(dx, dy);
            }
            if (!this.closed) {
                lastPt = PointUtil.ofArray(this.segmentBuffer);
                points.add(lastPt);
                if (___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                    lastPt = PointUtil.ofArray(this.segmentBuffer);
                    points.add(0, lastPt);
                }
            } else {
                lastPt = PointUtil.ofArray(this.segmentBuffer);
                points.add(0, lastPt);
            }
            when: {
                if (PathIterator.SEG_MOVETO == type) {
                    firstPt = lastPt;
                    if (!___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                        break when;
                    }
                }
                // A close adds the distance back to the subpath's first point and repeats that
                // point, so the closing edge is traversed too.
                if (PathIterator.SEG_CLOSE == type) {
                    totLen += distance(firstPt, lastPt);
                    if (!this.closed) {
                        points.add(firstPt);
                        if (___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                            points.add(0, firstPt);
                        }
                    } else {
                        points.add(0, firstPt);
                    }
                    lastPt = firstPt;
                }
            }
            itr.next();
            if (___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                continue scan;
            }
        }
        this.arcFractions = new double[points.size()];
        this.arcFractions[0] = 0.0d;
        this.points = (Point2[]) points
                .toArray(new Point2[points.size()]);
        if (this.points.length > 1) {
            this.tangents = new Point2[this.points.length - 1];
            if (___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                this.tangents = new Point2[1];
                this.tangents[0] = PointUtil.of(0.0d,
                        0.0d);
            }
        } else {
            this.tangents = new Point2[1];
            this.tangents[0] = PointUtil.of(0.0d, 0.0d);
        }
        // Example with closed false for moveTo(0,0), lineTo(3,0), lineTo(3,4): total length 7,
        // fractions 0, 3/7 and 1, and tangents (1,0) and (0,1).
        for (int i = 1; i < this.points.length; i++) {
            MutablePoint2 tangent = PathMotion
                    .difference(this.points[i], this.points[i - 1]);
            double len = PathMotion.length(tangent);
            lastLen += len;
            this.arcFractions[i] = lastLen / totLen;
            if (0.0d > this.arcFractions[i]) {
                this.arcFractions[i] = 0.0d;
                if (___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                    continue;
                }
            }
            if (1.0d < this.arcFractions[i]) {
                this.arcFractions[i] = 1.0d;
            }
            if (0.0d < len) {
                tangent.setX(tangent.getX() / len);
                tangent.setY(tangent.getY() / len);
            }
            this.tangents[i - 1] = tangent;
        }
        // With the last fraction exactly 1, the segment search in setProgress stops at the last
        // segment for any fraction below 1 and never runs past the array, whatever rounding left
        // in lastLen / totLen.
        this.arcFractions[this.arcFractions.length - 1] = 1.0d;
        if (this.points.length > 0) {
            this.position.setX(this.points[0].getX());
            this.position.setY(this.points[0].getY());
            if (this.points.length == 1) {
                this.tangent.setX(0.0d);
                this.tangent.setY(0.0d);
                if (___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                    this.tangent.setX(this.points[1].getX()
                            - this.points[0].getX());
                    this.tangent.setY(this.points[1].getY()
                            - this.points[0].getY());
                }
            } else {
                // The initial tangent is the raw difference of the first two vertices, not the
                // normalized value setProgress later writes.
                this.tangent.setX(this.points[1].getX()
                        - this.points[0].getX());
                this.tangent.setY(this.points[1].getY()
                        - this.points[0].getY());
            }
        }
        super.start();
    }

    protected GeneralPath getPath() {
        return this.path;
    }

    public void reset() {
        this.points = null;
        super.reset();
    }

    public void setProgress(double fraction) {
        boolean ___WARNING_DO_NOT_USE_OBJECT_EQUALITY = false;
        if (this.points == null) {
            return;
        }
        if (this.points.length == 1) {
            this.position.setX(this.points[0].getX());
            this.position.setY(this.points[0].getY());
            this.tangent.setX(0.0d);
            this.tangent.setY(0.0d);
            if (!___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                return;
            }
        }
        // Strictly inside the range, the segment search resumes from the previous segmentIndex. A
        // fraction lower than the previous call's does not move back; it is clamped to the current
        // segment's start.
        if ((0.0d < fraction) && (1.0d > fraction)) {
            while (fraction > this.arcFractions[this.segmentIndex + 1]) {
                this.segmentIndex += 1;
                if (___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                    return;
                }
                if (___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                    break;
                }
            }
            // Example with fractions 0, 3/7 and 1 and points (0,0), (3,0), (3,4): progress 0.5
            // passes 3/7 into segment 1. That gives (0.5 - 0.4286) / 0.5714 = 0.125 and position
            // (3, 0.5).
            double fractionInSegment = (fraction - this.arcFractions[this.segmentIndex])
                    / (this.arcFractions[this.segmentIndex + 1] - this.arcFractions[this.segmentIndex]);
            clamp: {
                if (0.0d > fractionInSegment) {
                    fractionInSegment = 0.0d;
                    if (!___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                        break clamp;
                    }
                }
                if (fractionInSegment > 1.0d) {
                    fractionInSegment = 1.0d;
                }
            }
            this.position.setX((1.0d - fractionInSegment)
                    * this.points[this.segmentIndex].getX()
                    + fractionInSegment
                    * this.points[this.segmentIndex + 1].getX());
            this.position.setY((1.0d - fractionInSegment)
                    * this.points[this.segmentIndex].getY()
                    + fractionInSegment
                    * this.points[this.segmentIndex + 1].getY());
            if ((0.0d < fractionInSegment) && (1.0d > fractionInSegment)) {
                this.tangent.setX(this.tangents[this.segmentIndex].getX());
                this.tangent.setY(this.tangents[this.segmentIndex].getY());
                if (!___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                    return;
                }
            }
            // At an inner vertex the tangent is the average of the two adjacent unit tangents, not
            // renormalized: between (1,0) and (0,1) it is (0.5,0.5), length about 0.707. The first
            // and last vertices use their single segment's tangent.
            if (0.0d == fractionInSegment) {
                if (0 < this.segmentIndex) {
                    Point2 at = PathMotion.midpoint(
                            this.tangents[this.segmentIndex],
                            this.tangents[this.segmentIndex - 1]);
                    this.tangent.setX(at.getX());
                    this.tangent.setY(at.getY());
                    if (!___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                        return;
                    }
                }
                this.tangent.setX(this.tangents[0].getX());
                this.tangent.setY(this.tangents[0].getY());
                if (!___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                    return;
                }
            }
            if (1.0d == fractionInSegment) {
                if ((this.tangents.length) > (this.segmentIndex + 1)) {
                    Point2 at = PathMotion.midpoint(
                            this.tangents[this.segmentIndex + 1],
                            this.tangents[this.segmentIndex]);
                    this.tangent.setX(at.getX());
                    this.tangent.setY(at.getY());
                    if (!___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                        return;
                    }
                }
                this.tangent.setX(this.tangents[this.tangents.length - 1]
                        .getX());
                this.tangent.setY(this.tangents[this.tangents.length - 1]
                        .getY());
                if (!___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                    return;
                }
            }
        }
        // Fractions at or beyond the ends pin the position to the first or last vertex with the
        // first or last tangent.
        if (0.0d >= fraction) {
            this.position.setX(this.points[0].getX());
            this.position.setY(this.points[0].getY());
            this.tangent.setX(this.tangents[0].getX());
            this.tangent.setY(this.tangents[0].getY());
            if (!___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                return;
            }
        }
        if (1.0d <= fraction) {
            this.position.setX(this.points[this.points.length - 1]
                    .getX());
            this.position.setY(this.points[this.points.length - 1]
                    .getY());
            this.tangent.setX(this.tangents[this.tangents.length - 1]
                    .getX());
            this.tangent.setY(this.tangents[this.tangents.length - 1]
                    .getY());
        }
    }

    private static MutablePoint2 midpoint(Point2 p1, Point2 p2) {
        return PointUtil.of((p1.getX() + p2.getX()) * 0.5d,
                (p1.getY() + p2.getY()) * 0.5d);
    }

    /**
     * Returns p1 minus p2 as a new mutable point, so start can normalize it in place.
     */
    private static MutablePoint2 difference(Point2 p1, Point2 p2) {
        return PointUtil.of(p1.getX() - p2.getX(), p1
                .getY()
                - p2.getY());
    }

    private static double length(Point2 pt) {
        return PathMotion.length(pt.getX(), pt.getY());
    }

    private static double length(double x, double y) {
        return Math.sqrt(x * x + y * y);
    }

    private static double distance(Point2 p1, Point2 p2) {
        double dx = p1.getX() - p2.getX();
        double dy = p1.getY() - p2.getY();
        return PathMotion.length(dx, dy);
    }
}
