package app.overlay;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import app.graph.Slot;

/**
 * Builds the path of a connector: from the source port through the bends to the target port,
 * clipped where it leaves the source node and where it enters the target node. The two clip points
 * are written back into the given start and end points.
 */
final class RouteCalculator {
   /** The route was built. */
   static final byte ROUTED = 0;
   /** The nodes overlap so that no part of the route lies outside both; nothing was built. */
   static final byte HIDDEN = 1;

   private RouteCalculator() {
   }

   /** Joins the points by straight segments. */
   static byte directRoute(ConnectorBase c, GeneralPath path, Point2D start, Point2D end) {
      return build(c, path, points(c, start, end), start, end);
   }

   /** Joins the points by axis-parallel segments, adding an elbow where two points differ in both. */
   static byte orthogonalRoute(ConnectorBase c, GeneralPath path, Point2D start, Point2D end) {
      List pts = points(c, start, end);
      List ortho = new ArrayList();
      ortho.add(pts.get(0));
      for (int i = 1; i < pts.size(); i++) {
         double[] a = (double[]) pts.get(i - 1), b = (double[]) pts.get(i);
         if (a[0] != b[0] && a[1] != b[1])
            ortho.add(new double[] { b[0], a[1] });
         ortho.add(b);
      }
      return build(c, path, ortho, start, end);
   }

   /** As the orthogonal route; the factor is where between two points the elbow is put. */
   static byte orthogonalRoute(ConnectorBase c, GeneralPath path, Point2D start, Point2D end, double factor) {
      List pts = points(c, start, end);
      List ortho = new ArrayList();
      ortho.add(pts.get(0));
      for (int i = 1; i < pts.size(); i++) {
         double[] a = (double[]) pts.get(i - 1), b = (double[]) pts.get(i);
         if (a[0] != b[0] && a[1] != b[1]) {
            double mx = a[0] + (b[0] - a[0]) * factor;
            ortho.add(new double[] { mx, a[1] });
            ortho.add(new double[] { mx, b[1] });
         }
         ortho.add(b);
      }
      return build(c, path, ortho, start, end);
   }

   /** A self-loop through its stub bend: the points are joined directly. */
   static byte stubRoute(ConnectorBase c, GeneralPath path, Point2D start, Point2D end) {
      return directRoute(c, path, start, end);
   }

   /** Clips a given polyline path at the two nodes and writes it to the output path. */
   static byte routeAlongPath(ConnectorBase c, GeneralPath in, GeneralPath out, Point2D start, Point2D end) {
      List pts = new ArrayList();
      double[] coords = new double[6];
      for (PathIterator it = in.getPathIterator(null, 1); !it.isDone(); it.next()) {
         it.currentSegment(coords);
         pts.add(new double[] { coords[0], coords[1] });
      }
      if (pts.size() < 2)
         return directRoute(c, out, start, end);
      return build(c, out, pts, start, end);
   }

   /** A path through the midpoints of the given path's segments, bent by its corners. */
   static GeneralPath smooth(GeneralPath path) {
      List pts = new ArrayList();
      double[] coords = new double[6];
      for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
         it.currentSegment(coords);
         pts.add(new double[] { coords[0], coords[1] });
      }
      GeneralPath p = new GeneralPath();
      if (pts.size() < 3)
         return path;
      double[] first = (double[]) pts.get(0);
      p.moveTo((float) first[0], (float) first[1]);
      for (int i = 1; i < pts.size() - 1; i++) {
         double[] a = (double[]) pts.get(i), b = (double[]) pts.get(i + 1);
         double mx = (a[0] + b[0]) / 2, my = (a[1] + b[1]) / 2;
         if (i == pts.size() - 2)
            p.quadTo((float) a[0], (float) a[1], (float) b[0], (float) b[1]);
         else
            p.quadTo((float) a[0], (float) a[1], (float) mx, (float) my);
      }
      return p;
   }

   /** The port points and the bends in between. */
   private static List points(ConnectorBase c, Point2D start, Point2D end) {
      List pts = new ArrayList();
      pts.add(new double[] { start.getX(), start.getY() });
      for (Slot s = c.bends.firstSlot(); s != null; s = c.bends.succ(s)) {
         Bend b = (Bend) s.getElement();
         pts.add(new double[] { b.getX(), b.getY() });
      }
      pts.add(new double[] { end.getX(), end.getY() });
      return pts;
   }

   /**
    * Clips the point list where it leaves the source node and where it enters the target node,
    * writes the clipped points into start and end and the segments into the path.
    */
   private static byte build(ConnectorBase c, GeneralPath path, List pts, Point2D start, Point2D end) {
      ConnectionEnd s = c.getSourceEnd(), t = c.getTargetEnd();
      int first = 0, last = pts.size() - 1;
      Point2D.Double hit = new Point2D.Double();
      double[] from = (double[]) pts.get(0);
      if (s != null) {
         // skip the points inside the source node, then clip the leaving segment
         while (first < last && s.contains(((double[]) pts.get(first + 1))[0], ((double[]) pts.get(first + 1))[1]))
            first++;
         double[] a = (double[]) pts.get(first), b = (double[]) pts.get(Math.min(first + 1, last));
         from = s.intersectSegment(a[0], a[1], b[0], b[1], hit) ? new double[] { hit.x, hit.y } : a;
      }
      double[] to = (double[]) pts.get(last);
      if (t != null) {
         while (last > first && t.contains(((double[]) pts.get(last - 1))[0], ((double[]) pts.get(last - 1))[1]))
            last--;
         double[] a = (double[]) pts.get(last), b = (double[]) pts.get(last - 1 < first ? first : last - 1);
         if (last == first + 1)
            b = from;
         to = t.intersectSegment(a[0], a[1], b[0], b[1], hit) ? new double[] { hit.x, hit.y } : a;
      }
      start.setLocation(from[0], from[1]);
      end.setLocation(to[0], to[1]);
      path.reset();
      path.moveTo((float) from[0], (float) from[1]);
      for (int i = first + 1; i < last; i++) {
         double[] p = (double[]) pts.get(i);
         path.lineTo((float) p[0], (float) p[1]);
      }
      path.lineTo((float) to[0], (float) to[1]);
      return first < last || pts.size() == 2 ? ROUTED : HIDDEN;
   }
}
