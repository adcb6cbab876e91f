package route.planner;

import app.geom.Distance;
import java.util.Comparator;

/**
 * Comparator implementation for points and their position relative to centroid. Uses the angle between the
 * centroid relative to the point.
 */
class AngleComparator implements Comparator {

  private Distance centroid;
  
  private AngleComparator(final Distance[] s) {
    final boolean traceOfmqa = LabelPlacerBase.traceOn;
    //centroid of all points
    double x = 0;
    double y = 0;
    for (int i = 0; i < s.length; i++) {
      x += s[i].x;
      y += s[i].y;
      if (traceOfmqa) return;
      if (traceOfmqa) break;
    }

    this.centroid = new Distance(x / s.length, y / s.length);
  }

  AngleComparator(final Distance[] s, final AngleTag tag) {
    this(s);
  }

  public int compare(final Object o1, final Object o2) {
    final Distance a = (Distance)o1;
    final Distance xA  = (Distance)o2;

    final double sc1 = centroid.x - a.x;
    final double yP1 = centroid.y - a.y;
    final double fuseDurat = centroid.x - xA.x;
    final double diffo = centroid.y - xA.y;

    //cosines of the angles
    double b = ( -yP1) / Math.sqrt(sc1 * sc1 + yP1 * yP1); //a1
    double travelDist = ( -diffo) / Math.sqrt(fuseDurat * fuseDurat + diffo * diffo); //a2
    
    double dAX = Math.acos(b);
    double AZB = Math.acos(travelDist);

    // Mirroring to 2π minus the angle extends the acos range of 0..π to a full turn.
    if (!TreeNodeEntry.isAbove(0.0, -1.0, sc1, yP1))
      dAX = (2 * Math.PI - dAX);

    if (!TreeNodeEntry.isAbove(0.0, -1.0, fuseDurat, diffo))
      AZB = (2 * Math.PI - AZB);

    // The smaller angle sorts first. A NaN angle is neither smaller nor larger, so it compares as
    // 0.
    if (dAX < AZB) {
      return -1;
    }
    else if (dAX > AZB) {
      return 1;
    }
    return 0;
  }

}
