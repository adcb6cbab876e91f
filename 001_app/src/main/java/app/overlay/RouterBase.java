package app.overlay;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.geom.Distance;
import app.graph.NodeIterator;

/**
 * The snapping context of a drag in a view: it keeps the point where the drag started, the snap
 * candidates that hold for the whole drag, and the snaps that the last adjusted point lies on,
 * which its painter shows. Subclasses collect the candidates for each point and hand them to
 * resolvePoint.
 */
public abstract class RouterBase {
   private final Coordinate view;
   private Distance origin = new Distance(0, 0);
   private final List candidates = new ArrayList();
   private final List extraGuides = new ArrayList();
   private List snaps;
   private double offsetX;
   private double offsetY;
   private final boolean enabled = true;
   private final Color color = Color.red;
   private final double tolerance = 6;
   private final Paintable painter = new WrappedPainter(this);

   protected RouterBase(Coordinate view) {
      this.view = view;
   }

   public Coordinate getView() {
      return view;
   }

   /** The drag's start point. */
   public Distance getOrigin() {
      return origin;
   }

   public void setOrigin(Distance origin) {
      this.origin = origin;
   }

   /** The point the snaps are placed against: the drag's start point. */
   public Distance getPosition() {
      return origin;
   }

   public Distance getStartPoint() {
      return origin;
   }

   /** The distance in screen units within which a point snaps. */
   public double getTolerance() {
      return tolerance;
   }

   /** Guides (RangeGuide) that hold in addition to those of the graph, e.g. set by the user. */
   public List getExtraGuides() {
      return extraGuides;
   }

   /** Adds a candidate that is tried for every point of the drag. */
   public void addSnapCandidate(DistanceSnap snap) {
      candidates.add(snap);
   }

   /** Starts a new drag: drops the candidates and shows the snaps in the view. */
   public void clear() {
      candidates.clear();
      snaps = null;
      offsetX = offsetY = 0;
      if (view != null) {
         view.removeDrawable(painter);
         view.addDrawable(painter);
      }
   }

   /** Ends the drag: drops the candidates and the shown snaps. */
   public void reset() {
      candidates.clear();
      snaps = null;
      if (view != null) {
         view.removeDrawable(painter);
         view.repaint();
      }
   }

   /** Whether a node's realizer takes part in snapping: only visible ones do. */
   protected boolean isConnected(ConnectionEnd end) {
      return end != null && end.isVisible();
   }

   /** Adds the nodes of the view's graph that are not moved to visibleNodes. */
   protected void collectVisibleNodes(Collection moved, Collection visibleNodes) {
      for (NodeIterator it = view.getTable().nodes(); it.hasCurrent(); it.next())
         if (!moved.contains(it.getFirst()))
            visibleNodes.add(it.getFirst());
   }

   /** Whether an edge segment gives guides: only one that lies in the view does. */
   protected boolean isCandidateSegment(ConnectorBase conn, Distance start, Distance end) {
      return view.getViewBounds().intersectsLine(start.x, start.y, end.x, end.y);
   }

   /**
    * Applies the candidates (the given ones and those of the drag) to pt, strongest first, each
    * axis taken by the first snap that claims it; then keeps the snaps that the result lies on
    * for painting. Returns the adjusted point.
    */
   protected Distance resolvePoint(List list, Distance pt) {
      List all = new ArrayList(list);
      all.addAll(candidates);
      Collections.sort(all, Collections.reverseOrder());
      Point2D.Double p = new Point2D.Double(pt.x, pt.y);
      byte mode = DistanceSnap.MODE_NONE;
      for (int i = 0; i < all.size() && mode != DistanceSnap.MODE_XY; i++)
         mode = ((DistanceSnap) all.get(i)).snap(origin, p, mode);
      Distance result = new Distance(p.x, p.y);
      snaps = new ArrayList();
      for (Object o : all)
         if (((DistanceSnap) o).isConnected(origin, result, mode))
            snaps.add(o);
      offsetX = result.x - origin.x;
      offsetY = result.y - origin.y;
      if (view != null)
         view.repaint();
      return result;
   }

   static Color getColor(RouterBase router) {
      return router.color;
   }

   static List getSnaps(RouterBase router) {
      return router.snaps;
   }

   static boolean isEnabled(RouterBase router) {
      return router.enabled;
   }

   static Distance getOrigin(RouterBase router) {
      return router.origin;
   }

   static double getOffsetX(RouterBase router) {
      return router.offsetX;
   }

   static double getOffsetY(RouterBase router) {
      return router.offsetY;
   }
}
