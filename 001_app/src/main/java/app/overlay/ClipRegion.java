package app.overlay;

import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * An area and the line segments found in it: painters use it to paint only what the clip shows.
 */
public class ClipRegion {
   private final Rectangle2D.Double bounds = new Rectangle2D.Double();
   private final List segments = new ArrayList();

   public void clear() {
      segments.clear();
   }

   public void setBounds(double x, double y, double w, double h) {
      bounds.setFrame(x, y, w, h);
   }

   public Rectangle2D getBounds() {
      return bounds;
   }

   /** The number of segments kept. */
   public int size() {
      return segments.size();
   }

   /** Keeps the straight segments of the path that meet the area (all of them with an empty area). */
   public void setPath(PathIterator it) {
      double[] c = new double[6];
      double lx = 0, ly = 0, sx = 0, sy = 0;
      for (; !it.isDone(); it.next()) {
         int type = it.currentSegment(c);
         if (type == PathIterator.SEG_MOVETO) {
            lx = sx = c[0];
            ly = sy = c[1];
            continue;
         }
         double x = type == PathIterator.SEG_CLOSE ? sx : c[type == PathIterator.SEG_QUADTO ? 2 : type == PathIterator.SEG_CUBICTO ? 4 : 0];
         double y = type == PathIterator.SEG_CLOSE ? sy : c[type == PathIterator.SEG_QUADTO ? 3 : type == PathIterator.SEG_CUBICTO ? 5 : 1];
         if (bounds.isEmpty() || bounds.intersectsLine(lx, ly, x, y))
            segments.add(new double[] { lx, ly, x, y });
         lx = x;
         ly = y;
      }
   }

   public double[] getSegment(int i) {
      return (double[]) segments.get(i);
   }
}
