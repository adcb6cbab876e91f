/*
 * Arranges a node set in rows through a RowLayouter and treats the axis-aligned bounding box of
 * those nodes as the stage's circle; subtrees are never used. After layout, adjustBounds takes the
 * first segment of the first and last proxy edges and clips each to that box. When their clipped
 * widths together exceed the box width, it prepares an unflipped CenteringStage on this stage.
 * When their clipped heights together exceed the box height, it prepares a flipped one. Both
 * checks run independently, so a single call can prepare two passes.
 */
package app.layout.group;

import java.awt.geom.Rectangle2D;

import app.config.RouteBuilder;
import app.geom.Bounds;
import app.geom.Distance;
import app.geom.Rect;
import app.geom.RouteQuery;
import app.geom.SweepInput;
import app.graph.Arc;
import app.graph.Bundle;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;

class BoundsAwareStage extends TreeLayoutStage {

  /**
   * Passed to the RowLayouter as its weight, which is the gap placed between neighbours in a row
   * and between rows.
   */
  private final double spacing;

  BoundsAwareStage(Bundle nodes, LayoutGraph graphInfo, double spacing, boolean useRootMode) {
    super(nodes, graphInfo);
    this.spacing = spacing;
    this.useRootMode = useRootMode;
  }

  LayoutBase createStrategy() {
    RowLayouter layouter = new RowLayouter();
    layouter.setWeight(spacing);
    return layouter;
  }

  /**
   * The box is recomputed from the current node positions on every call. It is a rectangle and is
   * not fitted to a circle.
   */
  protected Rect computeCircle() {
      Rectangle2D bounds = LayoutUtil.boundsOf(graphInfo, nodes.newCursor());
      return new Rect(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
  }

  protected boolean usesSubtrees() {
    return false;
  }

  protected void adjustBounds(RouteBuilder builder, Distance center) {
      // Without proxy edges there is no first or last segment to measure, so no centering pass is
      // prepared.
      if (proxyEdges == null) {
          return;
      }
      Rectangle2D bounds = LayoutUtil.boundsOf(graphInfo, nodes.newCursor());
      Arc first = proxyEdges.firstElement();
      Bounds b1 = boundsOf(firstSegment(first), bounds);
      Arc last = proxyEdges.lastElement();
      Bounds b2 = boundsOf(firstSegment(last), bounds);
      CenteringStage centerStage = new CenteringStage();
      // may not fit horizontally, check for that.
      if (b1.getWidth() + b2.getWidth() > bounds.getWidth()) {
          centerStage.setFlipped(false);
          centerStage.prepare(this);
      }
      // may not fit vertically, check for that.
      if (b1.getHeight() + b2.getHeight() > bounds.getHeight()) {
          centerStage.setFlipped(true);
          centerStage.prepare(this);
      }
  }

    /**
     * Only the first two route points are read, so every proxy edge route needs at least two
     * points.
     */
    private SweepInput firstSegment(Arc arc) {
        RouteQuery route = graphInfo.getEdgeRoute(arc);
        return new SweepInput(route.getPoint(0), route.getPoint(1));
    }

    /**
     * The segment's x and y spans are intersected with the box, and a span lying wholly outside
     * yields 0. Example: a segment from x 20 to 150 against a box covering 0 to 100 clips to a
     * width of 80.
     */
    private static Bounds boundsOf(SweepInput info, Rectangle2D bounds) {
        double x1 = Math.min(info.getStart().getX(), info.getEnd().getX());
        double x2 = Math.max(info.getStart().getX(), info.getEnd().getX());
        x1 = Math.max(x1, bounds.getX());
        x2 = Math.min(x2, bounds.getX() + bounds.getWidth());
        double y1 = Math.min(info.getStart().getY(), info.getEnd().getY());
        double y2 = Math.max(info.getStart().getY(), info.getEnd().getY());
        y1 = Math.max(y1, bounds.getY());
        y2 = Math.min(y2, bounds.getY() + bounds.getHeight());
        return new Bounds(Math.max(0, x2 - x1), Math.max(0, y2 - y1));
    }
}
