/*
 * Takes pairs of orthogonal segments from a sweep and works out their crossing point, or the point
 * where one segment's end touches the other's inner part. It appends each point to that segment's
 * list in a map shared with the caller and sets a flag. The two segments must differ in
 * orientation, or an IllegalStateException is thrown.
 */
package app.graph.route;

import app.geom.Distance;
import app.geom.PairListener;
import app.geom.SweepInput;
import app.graph.EdgeList;
import app.layout.chart.GeometryUtils;
import java.util.HashMap;
import java.util.List;

/**
 * Records intersections and touching points between orthogonal route segments, per segment.
 */
class SegmentIntersectionRecorder implements PairListener {

  /**
   * Keys are segments and values are lists of Distance points; a segment with no points has no
   * entry.
   */
  private final HashMap intersectionsBySegment;
  /**
   * Set once any point is recorded and never reset.
   */
  private boolean intersected;

  SegmentIntersectionRecorder(HashMap intersectionsBySegment) {
    this.intersectionsBySegment = intersectionsBySegment;
    this.intersected = false;
  }

  boolean isIntersected() {
    return this.intersected;
  }

  public void accept(Object s1, Object s2) {
    final SweepInput l1 = (SweepInput) s1;
    final SweepInput l2 = (SweepInput) s2;
    Distance point1, point2;
    final Distance point = SweepInput.intersect(l1, l2);

    if (l1.isVertical() == l2.isVertical()) {
      throw new IllegalStateException("'Intersection' between segments of same orientation");
    }

    // A real crossing gives the same point to both segments.
    if (point != null) {
      point1 = point2 = point;
    } else {
      final SweepInput v;
      final SweepInput h;
      // v is l1 when l1.isVertical(), otherwise l2; h is always the other one.
      if (l1.isVertical()) {
        v = l1;
      } else {
        v = l2;
      }
      if (l1 != v) {
        h = l1;
      } else {
        h = l2;
      }
      final Distance v1 = v.getStart();
      final Distance v2 = v.getEnd();
      final double vx = v1.getX();
      final Distance h1 = h.getStart();
      final Distance h2 = h.getEnd();
      final double hy = h1.getY();
      // Both stay null when the segments only meet end to end or do not meet, and then nothing is
      // recorded.
      point1 = null;
      point2 = null;
      // an end point of one segment touching the inner part of the other gives a point to that other segment
      if (GeometryUtils.equal(v1.getY(), hy)
          && !(GeometryUtils.equal(v1, h1) || GeometryUtils.equal(v1, h2))) {
        // Example: vertical l1 from (5,0) to (5,3) and horizontal l2 from (0,0) to (10,0). v1's y
        // equals hy and v1 is not an end of h, so l2 gets (5,0) and l1 gets nothing.
        if (l1 == v) {
          point2 = new Distance(vx, hy);
        } else {
          point1 = new Distance(vx, hy);
        }
      } else if (GeometryUtils.equal(v2.getY(), hy)
          && !(GeometryUtils.equal(v2, h1) || GeometryUtils.equal(v2, h2))) {
        if (l1 == v) {
          point2 = new Distance(vx, hy);
        } else {
          point1 = new Distance(vx, hy);
        }
      } else if (GeometryUtils.equal(h1.getX(), vx)
          && !(GeometryUtils.equal(h1, v1) || GeometryUtils.equal(h1, v2))) {
        // Only the first matching branch applies, so in the touching case at most one segment
        // receives a point.
        if (l1 == v) {
          point1 = new Distance(vx, hy);
        } else {
          point2 = new Distance(vx, hy);
        }
      } else if (GeometryUtils.equal(h2.getX(), vx)
          && !(GeometryUtils.equal(h2, v1) || GeometryUtils.equal(h2, v2))) {
        if (l1 == v) {
          point1 = new Distance(vx, hy);
        } else {
          point2 = new Distance(vx, hy);
        }
      }
    }
    if (point1 != null) {
      this.intersected = true;
      // Lists are created lazily, the first time a segment gets a point.
      if (!intersectionsBySegment.containsKey(l1)) {
        intersectionsBySegment.put(l1, new EdgeList());
      }
      ((List) intersectionsBySegment.get(l1)).add(point1);
    }
    if (point2 != null) {
      this.intersected = true;
      if (!intersectionsBySegment.containsKey(l2)) {
        intersectionsBySegment.put(l2, new EdgeList());
      }
      ((List) intersectionsBySegment.get(l2)).add(point2);
    }
  }
}
