package app.layout2.transform;

import java.util.ArrayList;
import java.util.List;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;
import app.layout2.Polyline;

/**
 * Transforms the drawing of a graph: mirrors it on the x- or y-axis or rotates it (both about the
 * centre of its bounding box), scales it (coordinates and, if asked, node sizes) or translates it.
 * With actOnSelectionOnly only the nodes marked by the SELECTED_NODES_KEY data provider move,
 * with the edges between them.
 */
public class TransformSettings implements CoreLayouter {
   public static final int MIRROR_XAXIS = 0;
   public static final int MIRROR_YAXIS = 1;
   public static final int ROTATE = 2;
   public static final int SCALE = 3;
   public static final int TRANSLATE = 4;

   private int operation = ROTATE;
   private double rotationAngle;
   private double scaleFactor = 1;
   private boolean scaleNodeSize;
   private double translateX;
   private double translateY;
   private boolean actOnSelectionOnly;

   public int getOperation() {
      return operation;
   }

   public void setOperation(int operation) {
      this.operation = operation;
   }

   /** The angle of ROTATE in degrees. */
   public double getRotationAngle() {
      return rotationAngle;
   }

   public void setRotationAngle(double angle) {
      rotationAngle = angle;
   }

   public double getScaleFactor() {
      return scaleFactor;
   }

   public void setScaleFactor(double f) {
      scaleFactor = f;
   }

   public boolean isScaleNodeSize() {
      return scaleNodeSize;
   }

   public void setScaleNodeSize(boolean b) {
      scaleNodeSize = b;
   }

   public double getTranslateX() {
      return translateX;
   }

   public void setTranslateX(double x) {
      translateX = x;
   }

   public double getTranslateY() {
      return translateY;
   }

   public void setTranslateY(double y) {
      translateY = y;
   }

   public boolean isActOnSelectionOnly() {
      return actOnSelectionOnly;
   }

   public void setActOnSelectionOnly(boolean b) {
      actOnSelectionOnly = b;
   }

   public boolean canLayout(LayoutGraph graph) {
      return true;
   }

   public void doLayout(LayoutGraph graph) {
      List nodes = new ArrayList();
      Attributes selected = actOnSelectionOnly ? graph.getDataProvider(SELECTED_NODES_KEY) : null;
      for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next())
         if (selected == null || selected.getBool(it.getFirst()))
            nodes.add(it.getFirst());
      List edges = new ArrayList();
      for (ArcIterator it = graph.edges(); it.hasCurrent(); it.next()) {
         Arc e = (Arc) it.getCurrent();
         if (nodes.contains(e.getSource()) && nodes.contains(e.getTarget()))
            edges.add(e);
      }
      if (nodes.isEmpty())
         return;
      // the centre of the bounding box of the nodes and bends that move
      double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
      for (int i = 0; i < nodes.size(); i++) {
         Node n = (Node) nodes.get(i);
         double w = graph.getWidth(n) / 2, h = graph.getHeight(n) / 2;
         minX = Math.min(minX, graph.getCenterX(n) - w);
         maxX = Math.max(maxX, graph.getCenterX(n) + w);
         minY = Math.min(minY, graph.getCenterY(n) - h);
         maxY = Math.max(maxY, graph.getCenterY(n) + h);
      }
      double cx = (minX + maxX) / 2, cy = (minY + maxY) / 2;

      // edge ends in absolute coordinates, taken before the nodes move
      Distance[][] ends = new Distance[edges.size()][];
      for (int i = 0; i < edges.size(); i++) {
         Arc e = (Arc) edges.get(i);
         ends[i] = new Distance[] {graph.getSourcePointAbs(e), graph.getTargetPointAbs(e)};
      }
      for (int i = 0; i < nodes.size(); i++) {
         Node n = (Node) nodes.get(i);
         double[] p = map(graph.getCenterX(n), graph.getCenterY(n), cx, cy);
         if (operation == SCALE && scaleNodeSize)
            graph.setSize(n, graph.getWidth(n) * scaleFactor, graph.getHeight(n) * scaleFactor);
         graph.setCenter(n, p[0], p[1]);
      }
      for (int i = 0; i < edges.size(); i++) {
         Arc e = (Arc) edges.get(i);
         Polyline line = graph.getEdgePoints(e);
         List bends = new ArrayList();
         for (int k = 0; k < line.pointCount(); k++)
            bends.add(map(line.getPoint(k).getX(), line.getPoint(k).getY(), cx, cy));
         line.clearPoints();
         for (int k = 0; k < bends.size(); k++)
            line.addPoint(((double[]) bends.get(k))[0], ((double[]) bends.get(k))[1]);
         double[] s = map(ends[i][0].getX(), ends[i][0].getY(), cx, cy);
         double[] t = map(ends[i][1].getX(), ends[i][1].getY(), cx, cy);
         graph.setSourcePointAbs(e, new Distance(s[0], s[1]));
         graph.setTargetPointAbs(e, new Distance(t[0], t[1]));
      }
   }

   /** Where the operation takes the point (x, y); (cx, cy) is the centre of mirroring and rotation. */
   double[] map(double x, double y, double cx, double cy) {
      switch (operation) {
         case MIRROR_XAXIS:
            return new double[] {x, 2 * cy - y};
         case MIRROR_YAXIS:
            return new double[] {2 * cx - x, y};
         case ROTATE: {
            double a = Math.toRadians(rotationAngle);
            double dx = x - cx, dy = y - cy;
            return new double[] {cx + dx * Math.cos(a) - dy * Math.sin(a), cy + dx * Math.sin(a) + dy * Math.cos(a)};
         }
         case SCALE:
            return new double[] {x * scaleFactor, y * scaleFactor};
         case TRANSLATE:
            return new double[] {x + translateX, y + translateY};
         default:
            return new double[] {x, y};
      }
   }

   /**
    * The rotation angle in whole degrees (0 to 179) at which the drawing fits a view of the given
    * size at the largest zoom.
    */
   public static double computeBestFit(LayoutGraph graph, int width, int height) {
      List pts = new ArrayList();
      for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
         Node n = it.getFirst();
         double x = graph.getCenterX(n), y = graph.getCenterY(n), w = graph.getWidth(n) / 2, h = graph.getHeight(n) / 2;
         pts.add(new double[] {x - w, y - h});
         pts.add(new double[] {x + w, y - h});
         pts.add(new double[] {x - w, y + h});
         pts.add(new double[] {x + w, y + h});
      }
      for (ArcIterator it = graph.edges(); it.hasCurrent(); it.next()) {
         Polyline line = graph.getEdgePoints((Arc) it.getCurrent());
         for (int k = 0; k < line.pointCount(); k++)
            pts.add(new double[] {line.getPoint(k).getX(), line.getPoint(k).getY()});
      }
      if (pts.isEmpty() || width <= 0 || height <= 0)
         return 0;
      double best = 0, bestZoom = -1;
      for (int deg = 0; deg < 180; deg++) {
         double a = Math.toRadians(deg), cos = Math.cos(a), sin = Math.sin(a);
         double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
         for (int i = 0; i < pts.size(); i++) {
            double[] p = (double[]) pts.get(i);
            double rx = p[0] * cos - p[1] * sin, ry = p[0] * sin + p[1] * cos;
            minX = Math.min(minX, rx);
            maxX = Math.max(maxX, rx);
            minY = Math.min(minY, ry);
            maxY = Math.max(maxY, ry);
         }
         double zoom = Math.min(width / Math.max(1e-9, maxX - minX), height / Math.max(1e-9, maxY - minY));
         if (zoom > bestZoom + 1e-12) {
            bestZoom = zoom;
            best = deg;
         }
      }
      return best;
   }
}
