/*
 * Compares each node's base bounds joined with its sweep-item boxes against its layout bounds and
 * turns the difference into route rectangles. layout must run first: for each node the group
 * filter does not exclude, it stores the per-side difference as a CompactionNode in adjustments.
 * getRoute then rebuilds the node box from that inset, pads it by the node spacing and appends the
 * item boxes.
 */
package layout.orthogonal.flow;

import java.util.HashSet;

import app.config.ConstraintWrapper;
import app.config.IntMaps;
import app.geom.Distance;
import app.geom.Rect;
import app.graph.Attributes;
import app.graph.EdgeList;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.Keys;
import app.layout2.LayoutGraph;
import app.layout2.Spacing;
import app.layout2.SweepItem;
import app.layout2.routing.LayoutKeys;

/**
 * Computes node boxes enlarged by node spacing and attached item labels.
 */
public class EdgeRouter {

  private CompactionContext router;
  /**
   * Maps a node to its CompactionNode inset; only nodes whose joined box differs from their bounds
   * get an entry, and reset does not clear it.
   */
  private IntMap adjustments;

  /**
   * If either group attribute is missing, returns a constant false filter so layout excludes no
   * node. Otherwise it builds a ValueSetFilter from the group flags and the set of group ids found
   * on the nodes.
   */
  private static Attributes createFilter(LayoutGraph layout) {
    final boolean stopped = SweepLine.stopped;
    Attributes groupIds = layout.getAttributes(LayoutKeys.NODE_GROUP);
    Attributes groupFlags = layout.getAttributes(LayoutKeys.GROUP_FLAG);
    if ((groupFlags == null) || (groupIds == null)) {
      return ConstraintWrapper.constant(Boolean.FALSE);
    }
    HashSet values = new HashSet();
    NodeIterator nodes = layout.nodeIterator();
    do {
      if (nodes.hasCurrent()) {
        values.add(groupIds.get(nodes.getFirst()));
        nodes.next();
      } else {
        break;
      }
    } while (!stopped);
    return new ValueSetFilter(groupFlags, values);
  }

  public void layout(LayoutGraph layout, int depth) {
    final boolean stopped = SweepLine.stopped;
    // Without sweep items or spacing nothing is computed, and getRoute, which checks the same
    // condition, returns bare bounds.
    if (needsRouting(layout)) {
      Attributes filter = createFilter(layout);
      router = new CompactionContext(layout, depth);
      adjustments = IntMaps.newMap();
      NodeIterator nodes = layout.nodeIterator();
      do {
        if (nodes.hasCurrent()) {
          Node node = nodes.getFirst();
          if (!filter.getBool(node)) {
            Rect box = Spacing.baseBoundsOf(layout, node);
            Attributes itemTable = layout.getAttributes(Keys.SWEEP_ITEMS);
            if (itemTable != null && itemTable.get(node) != null) {
              SweepItem[] items = (SweepItem[]) itemTable.get(nodes.getFirst());
              // Item bounds are relative to the node center, so each is shifted before the union:
              // item (-5,-20,10,8) at center (50,50) becomes (45,30,10,8).
              for (int m = 0; m < items.length; m++) {
                Rect extent = items[m].getBounds();
                Distance ofs = layout.getCenter(node);
                extent = translateBox(extent, ofs);
                box = unionBox(box, extent);
                if (stopped) {
                  break;
                }
              }
            }
            Rect target = layout.getNodeBounds(node);
            if (!target.equals(box)) {
              // Each value is how far the node bounds lie inside the box: bounds (10,10,20,20) and
              // box (5,8,30,24) give top 2, bottom 2, left 5, right 5, and a box smaller than the
              // bounds gives negatives.
              double top = target.getY() - box.getY();
              double bottom = box.getY() + box.getHeight() - target.getY() - target.getHeight();
              double left = target.getX() - box.getX();
              double right = box.getX() + box.getWidth() - target.getX() - target.getWidth();
              CompactionNode inset = router.createNode(node, top, bottom, left, right);
              adjustments.set(node, inset);
            }
          }
          nodes.next();
        } else {
          break;
        }
      } while (!stopped);
    }
  }

  /**
   * The null check makes a repeat call harmless; the stored insets stay available to getRoute.
   */
  public void reset() {
    if (router != null) {
      router.reset();
      router = null;
    }
  }

  /**
   * Returns only the node bounds when the node has no stored inset or the graph needs no routing.
   * Otherwise the first rectangle is the bounds moved in by the inset and then padded, followed by
   * one box per sweep item shifted to the center of the inset box.
   */
  public EdgeList getRoute(LayoutGraph layout, Node node) {
    final boolean stopped = SweepLine.stopped;
    EdgeList segments = new EdgeList();
    CompactionNode inset = adjustments != null ? (CompactionNode) adjustments.get(node) : null;
    if ((inset == null) || !needsRouting(layout)) {
      segments.add(layout.getNodeBounds(node));
      if (!stopped) {
        return segments;
      }
    }
    Rect box = layout.getNodeBounds(node);
    box = applyInset(box, inset);
    Distance center = getCenter(box);
    Spacing s = Spacing.spacingOf(layout, node);
    box = padBox(box, s);
    segments.add(box);
    Attributes itemTable = layout.getAttributes(Keys.SWEEP_ITEMS);
    if (itemTable != null && itemTable.get(node) != null) {
      SweepItem[] items = (SweepItem[]) itemTable.get(node);
      if ((items != null) && (items.length > 0)) {
        for (int m = 0; m < items.length; m++) {
          Rect extent = items[m].getBounds();
          extent = translateBox(extent, center);
          if (stopped) {
            return segments;
          }
          segments.add(extent);
        }
      }
    }
    return segments;
  }

  /**
   * A null spacing leaves the box unchanged; otherwise each side grows by its own spacing value.
   */
  private static Rect padBox(Rect box, Spacing s) {
    if (s == null) {
      return box;
    }
    return new Rect(box.x - s.left, box.y - s.top, box.width + s.left + s.right, box.height
        + s.top + s.bottom);
  }

  /**
   * Moves each edge inward by its inset: bounds (10,10,20,20) with insets 2,2,5,5 give
   * (15,12,10,16).
   */
  private static Rect applyInset(Rect box, CompactionNode inset) {
    double top = inset.getTop();
    double bottom = inset.getBottom();
    double left = inset.getLeft();
    double right = inset.getRight();
    return new Rect(box.getX() + left, box.getY() + top, box.getWidth() - left - right, box.getHeight() - top
        - bottom);
  }

  private static boolean needsRouting(LayoutGraph layout) {
    return ((layout.getAttributes(Keys.SWEEP_ITEMS) != null) || Spacing.hasSpacing(layout));
  }

  private static Distance getCenter(Rect box) {
    return new Distance(box.getX() + box.getWidth() * 0.5D, box.getY() + box.getHeight() * 0.5D);
  }

  private static Rect translateBox(Rect box, Distance offset) {
    return new Rect(offset.x + box.x, offset.y + box.y, box.getWidth(), box.getHeight());
  }

  /**
   * Smallest rectangle holding both: (0,0,10,10) and (5,5,10,10) give (0,0,15,15).
   */
  private static Rect unionBox(Rect a, Rect b) {
    double left = Math.min(a.getX(), b.getX());
    double right = Math.max(a.getX() + a.getWidth(), b.getX() + b.getWidth());
    double top = Math.min(a.getY(), b.getY());
    double bottom = Math.max(a.getY() + a.getHeight(), b.getY() + b.getHeight());
    return new Rect(left, top, right - left, bottom - top);
  }
}
