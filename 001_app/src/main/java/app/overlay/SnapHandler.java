package app.overlay;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.graph.Node;
import app.graph.NodeIterator;

/**
 * The size snapping of a resize: while a node is resized, its width and its height snap to the
 * widths and heights of the other nodes of the view that lie within the snap tolerance, and the
 * nodes of the size snapped to, the resized one last, get a size mark (SnapIndicator).
 */
class SnapHandler extends RouterBase {
   /** How far the size mark lies outside its node's border. */
   private static final double MARK_OFFSET = 4;
   private static final double TICK = 3;

   private final Node node;
   /** The widths and the heights of the other nodes, each size once with its nodes, in size order. */
   private final List widths = new ArrayList();
   private final List heights = new ArrayList();
   /** The marks shown for the width and for the height. */
   private final Paintable[] indicators = new Paintable[2];

   SnapHandler(Coordinate view, Node node) {
      super(view);
      this.node = node;
      EditableValue graph = view.getGraph();
      for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
         ConnectionEnd r = graph.getRealizer(it.getFirst());
         if (it.getFirst() != node && isConnected(r)) {
            groupOf(widths, r.getWidth()).nodes.add(it.getFirst());
            groupOf(heights, r.getHeight()).nodes.add(it.getFirst());
         }
      }
      Collections.sort(widths);
      Collections.sort(heights);
   }

   private static SizeGroup groupOf(List groups, double size) {
      for (int i = 0; i < groups.size(); i++)
         if (((SizeGroup) groups.get(i)).size == size)
            return (SizeGroup) groups.get(i);
      SizeGroup group = new SizeGroup(size);
      groups.add(group);
      return group;
   }

   /** The width snapped to the nearest width of another node within the tolerance, else as given. */
   double snapWidth(double width) {
      return snap(widths, width, true, 0);
   }

   /** The height snapped to the nearest height of another node within the tolerance, else as given. */
   double snapHeight(double height) {
      return snap(heights, height, false, 1);
   }

   private double snap(List groups, double size, boolean horizontal, int slot) {
      SizeGroup best = null;
      double threshold = getTolerance() / getView().getZoom();
      for (int i = 0; i < groups.size(); i++) {
         SizeGroup g = (SizeGroup) groups.get(i);
         if (Math.abs(g.size - size) <= threshold && (best == null || Math.abs(g.size - size) < Math.abs(best.size - size)))
            best = g;
      }
      if (indicators[slot] != null)
         getView().removeDrawable(indicators[slot]);
      indicators[slot] = best == null ? null : new SnapIndicator(this, best, horizontal, node);
      if (best == null)
         return size;
      getView().addDrawable(indicators[slot]);
      return best.size;
   }

   /** Ends the resize: the size marks go. */
   public void reset() {
      for (int i = 0; i < indicators.length; i++)
         if (indicators[i] != null)
            getView().removeDrawable(indicators[i]);
      super.reset();
   }

   /** The size mark of a node: a line along its top (width) or its left side (height), just outside it. */
   private static Line2D mark(EditableValue graph, Node node, boolean horizontal) {
      ConnectionEnd r = graph.getRealizer(node);
      if (horizontal)
         return new Line2D.Double(r.getX(), r.getY() - MARK_OFFSET, r.getX() + r.getWidth(), r.getY() - MARK_OFFSET);
      return new Line2D.Double(r.getX() - MARK_OFFSET, r.getY(), r.getX() - MARK_OFFSET, r.getY() + r.getHeight());
   }

   /** Paints the size mark of the node, with a tick at each end. */
   static void paintSnap(SnapHandler owner, Graphics2D g, EditableValue graph, Node node, boolean horizontal) {
      Line2D line = mark(graph, node, horizontal);
      g.draw(line);
      double dx = horizontal ? 0 : TICK, dy = horizontal ? TICK : 0;
      g.draw(new Line2D.Double(line.getX1() - dx, line.getY1() - dy, line.getX1() + dx, line.getY1() + dy));
      g.draw(new Line2D.Double(line.getX2() - dx, line.getY2() - dy, line.getX2() + dx, line.getY2() + dy));
   }

   /** The bounds of the node's size mark, ticks included. */
   static Rectangle2D snapBounds(SnapHandler owner, EditableValue graph, Node node, boolean horizontal) {
      Rectangle2D b = mark(graph, node, horizontal).getBounds2D();
      b.setRect(b.getX() - TICK, b.getY() - TICK, b.getWidth() + 2 * TICK + 1, b.getHeight() + 2 * TICK + 1);
      return b;
   }
}
