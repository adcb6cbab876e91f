package app.overlay;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import io.graphml.FormatVersionException;

/**
 * A connector drawn as quadratic curves: each bend is the control point of a curve between the
 * middles of its two segments. The straightness (0 to 1) pulls the curves towards the straight
 * segments.
 */
public class QuadCurveConnector extends ConnectorBase {
   private double straightness = 0.1;

   public QuadCurveConnector() {
   }

   public QuadCurveConnector(ConnectorBase src) {
      super(src);
      if (src instanceof QuadCurveConnector)
         straightness = ((QuadCurveConnector) src).straightness;
   }

   public ConnectorBase createCopy(ConnectorBase src) {
      return new QuadCurveConnector(src);
   }

   public double getQuadCurveStraightness() {
      return straightness;
   }

   public double getStraightness() {
      return straightness;
   }

   public void setStraightness(double s) {
      straightness = Math.max(0, Math.min(1, s));
      notifyChanged();
   }

   protected byte routeStyle(Point2D fv1, Point2D fv2) {
      byte result = RouteCalculator.directRoute(this, path, fv1, fv2);
      double[][] pts = points(path);
      if (pts.length < 3)
         return result;
      GeneralPath curve = new GeneralPath();
      curve.moveTo((float) pts[0][0], (float) pts[0][1]);
      for (int i = 1; i < pts.length - 1; i++) {
         double[] p = pts[i], n = pts[i + 1];
         double ex = i == pts.length - 2 ? n[0] : (p[0] + n[0]) / 2, ey = i == pts.length - 2 ? n[1] : (p[1] + n[1]) / 2;
         double cx = p[0], cy = p[1];
         double[] prev = pts[i - 1];
         double sx = i == 1 ? prev[0] : (prev[0] + p[0]) / 2, sy = i == 1 ? prev[1] : (prev[1] + p[1]) / 2;
         if (i == 1)
            ; // the curve starts at the path's start
         else
            curve.lineTo((float) sx, (float) sy);
         cx = cx + ((sx + ex) / 2 - cx) * straightness;
         cy = cy + ((sy + ey) / 2 - cy) * straightness;
         curve.quadTo((float) cx, (float) cy, (float) ex, (float) ey);
      }
      path = curve;
      return result;
   }

   static double[][] points(GeneralPath p) {
      java.util.List l = new java.util.ArrayList();
      double[] c = new double[6];
      for (PathIterator it = p.getPathIterator(null); !it.isDone(); it.next()) {
         it.currentSegment(c);
         l.add(new double[] { c[0], c[1] });
      }
      return (double[][]) l.toArray(new double[0][]);
   }

   public void writeState(ObjectOutputStream out) throws IOException {
      out.writeByte(0);
      super.writeState(out);
      out.writeDouble(straightness);
   }

   public void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
      if (in.readByte() != 0)
         throw new FormatVersionException();
      super.readState(in);
      straightness = in.readDouble();
   }
}
