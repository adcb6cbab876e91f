/*
 * Keeps a laid-out graph inside a fixed rectangle by shrinking node positions about their common
 * centre and then shifting them to the rectangle's centre. apply first hands every node of mass 1
 * (GroupingDataProvider gives group nodes mass 1) to RouteBuilder.reduceNodeList, runs fitToBounds
 * on what remains, then calls reduceGraph, so that order brackets the fitting. fitToBounds uses
 * computeBounds to find the box of node centres, scaleAround to apply the shrink, and containsRect
 * to decide whether the final shift is needed.
 */
package app.layout.force;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import app.config.RouteBuilder;
import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;

public class BoundsFitter implements Constraint {

    /**
     * Target rectangle that node centres are fitted into; it is read on every fit, so changes to
     * the passed rectangle affect later calls.
     */
    private Rectangle2D.Double bounds;

    public BoundsFitter(Rectangle2D.Double borderRect) {
   	 super();
        this.bounds = borderRect;
    }
    
    @Override
	public void apply(LayoutContext ctx, GraphModel model) {
        LayoutGraph l = model.getLayoutGraph();        
        RouteBuilder rb = new RouteBuilder(l);
        Bundle toDelete = new Bundle();
        for (NodeIterator nodes = l.nodeIterator(); nodes.hasMore(); nodes
          .advance()) {
           Node n = nodes.getFirst();
           LayoutNode n2 = model.nodeState(n);
           // Only nodes whose mass is exactly 1 are collected; all others take part in the
           // fitting.
           if (n2.getMass() == 1) {

              toDelete.add(n);
           }
        }
        rb.reduceNodeList(toDelete);
        fitToBounds(ctx, model);              
        rb.reduceGraph();
    }

   /**
    * Does nothing on an empty graph or when any single node is wider or taller than the bounds,
    * since no scaling of positions could make such a node fit.
    */
   void fitToBounds(LayoutContext ctx, GraphModel graph) {
      LayoutGraph l = graph.getLayoutGraph();
      if (l.getNodeCount() == 0) {
         return;
      }
      for (NodeIterator nodes = l.nodeIterator(); nodes.hasMore(); nodes
          .advance()) {
         Node n = nodes.getFirst();
         LayoutNode n1 = graph.nodeState(n);
         if ((n1.getWidth() > bounds.getWidth())
             || (n1.getHeight() > bounds.getHeight())) {
            // this node cannot fit.
            return;
         }
      }
      // Box spanned by node centres only; node sizes enter through the per-node limits below.
      Rectangle2D borderRect = computeBounds(ctx, graph);
      double halfWidth = bounds.getWidth() / 2;
      double halfHeight = bounds.getHeight() / 2;

      double scaleX = 1;
      double scaleY = 1;

      for (NodeIterator nodes = l.nodeIterator(); nodes.hasMore(); nodes
          .advance()) {
         Node n = nodes.getFirst();
         LayoutNode n1 = graph.nodeState(n);
         double dx = Math.abs(borderRect.getCenterX() - n1.getX());
         double dy = Math.abs(borderRect.getCenterY() - n1.getY());

         // Largest allowed centre offset for this node, so that half its size still stays inside
         // half the bounds. Example: bounds width 100 gives halfWidth 50; a node 20 wide has
         // xLimit 40, and at dx 80 from the centre it yields scaleX 0.5.
         double xLimit = halfWidth - (n1.getWidth() / 2);
         double yLimit = halfHeight - (n1.getHeight() / 2);

         // Both scale factors start at 1 and only take minima, so they never enlarge the layout; a
         // node lying exactly on the centre gives a division by zero, which yields infinity and
         // leaves the minimum unchanged when its limit is positive.
         scaleX = Math.min(scaleX, xLimit / dx);
         scaleY = Math.min(scaleY, yLimit / dy);
      }

      // Scaling is skipped when every node already satisfies its limit in both axes.
      if ((scaleX < 1) || (scaleY < 1)) {
         scaleAround(ctx, graph, borderRect.getCenterX(),
             borderRect.getCenterY(), scaleX, scaleY);
      }
      // Recomputed because scaling moved the nodes; the shift must use the new centre.
      borderRect = computeBounds(ctx, graph);

      double dx = bounds.getCenterX() - borderRect.getCenterX();
      double dy = bounds.getCenterY() - borderRect.getCenterY();

      boolean borderContainsGraph = containsRect(bounds, borderRect);

      // The shift moves every node by the same amount so relative positions are kept, and it is
      // applied only when the centre box is not already inside the bounds.
      if (!borderContainsGraph) {
         for (NodeIterator nodes = l.nodeIterator(); nodes.hasMore(); nodes
             .advance()) {
            Node n = nodes.getFirst();
            LayoutNode n1 = graph.nodeState(n);
            n1.moveX(n1.getX() + dx);
            n1.moveY(n1.getY() + dy);
         }
      }
   }

   /**
    * Rectangle2D.contains(Rectangle2D) returns false for a rectangle of zero width or height, so
    * such a box, as from a single node or nodes in one line, is tested by its two opposite corners
    * instead.
    */
   private static boolean containsRect(Rectangle2D bounds,
     Rectangle2D rectangle2D) {
      boolean result = true;
      if ((rectangle2D.getHeight() == 0) || (rectangle2D.getWidth() == 0)) {
         result &= bounds.contains(rectangle2D.getX(), rectangle2D.getY());
         result &= bounds.contains(rectangle2D.getX() + rectangle2D.getWidth(),
             rectangle2D.getY() + rectangle2D.getHeight());
      } else {
         result = bounds.contains(rectangle2D);
      }
      return result;
   }

   /**
    * Starting from the extreme double values lets the first node set all four edges; with no nodes
    * the result would have negative size, which fitToBounds avoids by returning early.
    */
   Rectangle2D computeBounds(LayoutContext ctx, GraphModel model) {
      double x1 = Double.MAX_VALUE;
      double y1 = Double.MAX_VALUE;
      double x2 = - Double.MAX_VALUE;
      double y2 = - Double.MAX_VALUE;

      LayoutGraph g = model.getLayoutGraph();
      for (NodeIterator nodes = g.nodeIterator(); nodes.hasMore(); nodes
          .advance()) {
         Node n = nodes.getFirst();
         LayoutNode node2 = model.nodeState(n);
         x1 = Math.min(x1, node2.getX());
         y1 = Math.min(y1, node2.getY());
         x2 = Math.max(x2, node2.getX());
         y2 = Math.max(y2, node2.getY());
      }
      return new Rectangle2D.Double(x1, y1, x2 - x1, y2 - y1);
   }

   /**
    * Moves each node's position to t + s * (p - t) for centre t and factors s. Example: centre
    * (10,0), factors 0.5, node at (30,4) ends at (20,2).
    */
   void scaleAround(LayoutContext ctx, GraphModel model, double tx, double ty, double sx, double sy) {
      LayoutGraph g = model.getLayoutGraph();

      AffineTransform aft = new AffineTransform();
      Point2D src = new Point2D.Double();
      // Translate, scale, translate back compose into a scale about (tx, ty); the order is
      // required, because reversing it would scale about the origin.
      aft.translate(tx, ty);
      aft.scale(sx, sy);
      aft.translate(-tx, -ty);
      for (NodeIterator nodes = g.nodeIterator(); nodes.hasMore(); nodes
          .advance()) {
         Node n = nodes.getFirst();
         LayoutNode n1 = model.nodeState(n);

         src.setLocation(n1.getX(), n1.getY());
         // AffineTransform allows the same point as source and destination, so one Point2D is
         // reused for all nodes.
         aft.transform(src, src);
         n1.moveX(src.getX());
         n1.moveY(src.getY());
      }
   }
}
