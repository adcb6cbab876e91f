/*
 * Lays out a tree in horizontal bands, one per depth. prepareGraph checks that the graph is a
 * tree, picks the root and sorts each node's children. computeContours then merges child contours
 * bottom-up, storing in nodeMap an Anchor with a horizontal offset for each node. assignOffsets
 * turns those offsets into x coordinates from the root down, and assignCoordinates sets y per
 * level, edge ports and optional bend points. nodeMap and treeInfo are set only in prepareGraph,
 * so the helpers rely on being called from there.
 */
package app.layout.tree;

import app.config.IntMaps;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.EdgeList;
import app.graph.IntMap;
import app.graph.InvalidArgumentException;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.PathIterator;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;
import app.layout2.MultiStageLayouter;
import app.layout2.NodeLayout;
import app.partition.Trees;
import app.geom.Distance;

import java.util.Comparator;

class LevelBandTreeLayout extends MultiStageLayouter {
  // constants
  public static final int ALIGN_NONE = 0;
  public static final int ALIGN_LEFT = 1;
  public static final int ALIGN_PARENT = 2;

  public static final int MODE_DEFAULT = 0;
  public static final int MODE_SIMPLE = 1;

  public static final Object rootKey = BaseTreeLayouter.ROOT_KEY;

  // state
  private LayoutGraph graph;
  /**
   * Minimum horizontal gap kept between the box edges of neighbouring subtree contours on each
   * shared level.
   */
  private double siblingDistance = 20.0;
  /**
   * Vertical gap between the bottom of one level band and the top of the next.
   */
  private double levelDistance = 40.0;
  /**
   * Orders each node's out-edges before contours are merged; null keeps the existing order.
   */
  private Comparator childComparator = new OffsetComparator();
  private int alignment = ALIGN_NONE;
  /**
   * Value 1 attaches arcs at box centres and 2 spreads out-edges along the source's bottom; any
   * other value leaves the ports unchanged.
   */
  private int orientation = 0;
  private ContourProfile treeInfo;
  /**
   * Maps each node to its Anchor while prepareGraph runs and is disposed at its end.
   */
  private IntMap nodeMap;

  /**
   * The graph the layouter is working on, for the anchors of its nodes.
   */
  static LayoutGraph graphOf(LevelBandTreeLayout layouter) {
    return layouter.graph;
  }

  public void setChildComparator(Comparator c) {
    childComparator = c;
  }

  public Comparator getChildComparator() {
    return childComparator;
  }

  public void setOrientation(int type) {
    orientation = type;
  }

  /**
   * Returns the orientation value given to setOrientation.
   */
  public int buildStageChain() {
    return orientation;
  }

  public void setAlignment(int align) {
    alignment = align;
  }

  public int getAlignment() {
    return alignment;
  }

  public void setSiblingDistance(double dist) {
    siblingDistance = dist;
  }

  public double getSiblingDistance() {
    return siblingDistance;
  }

  public void setLevelDistance(double dist) {
    levelDistance = dist;
  }

  public double getLevelDistance() {
    return levelDistance;
  }

  @Override
  public boolean needsPreparation(LayoutGraph graph) {
    // Returns true exactly when the graph is a tree, which prepareGraph requires.
    return Trees.isTree(graph);
  }

  @Override
  public void prepareGraph(LayoutGraph graph) throws InvalidArgumentException {
    if (!needsPreparation(graph)) {
      throw new InvalidArgumentException("Graph is not a tree");
    }

    // find a root
    Node root = TreeUtils.findMarkedNode(graph, rootKey);
    // Falls back to Trees.findRoot when no node carries the rootKey mark.
    if (root == null) {
      root = Trees.findRoot(graph);
    }

    // set root aware child comparator
    if (childComparator instanceof RouteSegment) {
      ((RouteSegment) childComparator).setRoot(root);
    }

    // The arcs listed here are reversed back at the end of this method.
    NodeList targetList = Trees.directTree(graph, root);

    // compute contour profile
    this.graph = graph;
    treeInfo = new ContourProfile(graph, root);

    // initialize layout
    LayoutUtil.clearBends(graph);
    nodeMap = graph.createNodeMap();

    // skip the whole spiel if the graph is empty
    if (!graph.isEmpty()) {
      // sort children
      sortChildren();

      // compute contour lines and assign offsets
      computeContours(root);

      // Order matters: offsets need the anchors built from the sorted children, and
      // assignCoordinates keeps the x values set here.
      assignOffsets(treeInfo);

      // compute coordinates
      assignCoordinates(treeInfo);
    }

    // reverse the listed edges together with their layouts
    while (!targetList.isEmpty()) {
      // Reversing the path together with the arc keeps its bend points ordered from the arc's
      // source to its target.
      Arc edge = targetList.tailElement();
      LayoutUtil.reversePath(graph.getEdgeLayout(edge));
      graph.reverseArc(edge);
    }
    graph.disposeIntMap(nodeMap);
  }

  private void sortChildren() {
    if (childComparator != null) {
      for (NodeIterator i = graph.nodes(); i.ok(); i.next()) {
        i.getFirst().sortOut(childComparator);
      }
    }
  }

  /**
   * Records in widths[level] the greatest node height at that depth in the subtree under root, so
   * widths needs an entry for every level below it.
   */
  private void computeLevelWidths(
      double[] widths,
      int level,
      Node root) {
    // update level
    widths[level] =
        Math.max(
            widths[level],
            graph.getNodeHeight(root));
    // recurse children
    for (NodeIterator c = root.newNodeCursor();
         c.ok(); c.next()) {
      computeLevelWidths(widths, level + 1, c.getFirst());
    }
  }

  private void assignCoordinates(ContourProfile tree) {
    // cuts[i] becomes the tallest node height on level i, which is the thickness of that band.
    EdgeList[] levels = partitionLevels(tree);

    double[] cuts = new double[levels.length];
    double maxWidth;
    for (int i = 0; i < levels.length; i++) {
      maxWidth = 0.0;
      for (PathIterator j = levels[i].cursor();
           j.ok();
           j.next()) {
        Node node = (Node) j.getCurrent();
        maxWidth = Math.max(maxWidth,
            graph.getNodeHeight(node));
      }
      cuts[i] = maxWidth;
    }

    // Starting at -levelDistance makes the first band begin at 0. With levelDistance 40 and band
    // heights 30 and 20, level 0 centres at y 15 and level 1 at y 80, leaving a gap of 40 between
    // y 30 and y 70.
    double cutY = -levelDistance;

    for (int i = 0; i < levels.length; i++) {
      cutY += levelDistance + cuts[i];
      for (PathIterator j = levels[i].cursor();
           j.ok();
           j.next()) {
        Node node = (Node) j.getCurrent();
        // Only y changes here; x keeps the value from assignOffsets.
        graph.setNodeCenterXY(node,
            graph.getCenterX(node),
            cutY - cuts[i] / 2.0);
      }
    }

    if (orientation == 1) {
      // attach the edges at the bottom centre of the source and the top centre of the target
      for(ArcIterator it = graph.edges(); it.ok();it.next()) {
        Arc e = it.getNode();
        NodeLayout box = graph.nodeBoxOf(e.getSource());
        // Port offsets are relative to the node centre, and children sit at larger y than their
        // parents, so a positive y is the bottom side.
        graph.setEdgeSourcePoint(e, new Distance(0.0,box.getHeight() / 2.0));
        box = graph.nodeBoxOf(e.getTarget());
        graph.setEdgeTargetPoint(e, new Distance(0.0,-box.getHeight() / 2.0));
      }
    } else if (orientation == 2) {
      // spread the out-edges evenly along the bottom of each node
      for (NodeIterator ni = graph.nodes(); ni.ok(); ni.next()) {
        Node n = ni.getFirst();
        if (n.getOutDegree() > 0) {
          // Each out-edge gets an equal share of the width and is attached at its middle. Width 90
          // with three edges gives x = -30, 0, 30, in getFirstOut/nextOut order.
          final double xStep = graph.getNodeWidth(n) / n.getOutDegree();
          double x = -graph.getNodeWidth(n) / 2.0 + xStep / 2.0;
          for (Arc e = n.getFirstOut();
               e != null; e = e.nextOut()) {
            graph.setEdgeSourcePoint(e, new Distance(x, graph.getNodeHeight(n)/2.0));
            graph.setEdgeTargetPoint(e,
                new Distance(0.0, -graph.getNodeHeight(e.getTarget())/2.0));
            x += xStep;
          }
        }
      }
    }

    // Adds two bends to each out-edge of a node with more than one child, so the arc runs down
    // from the source, across at a shared height, then down to the target.
    if (alignment == ALIGN_LEFT) {
      double totalHeight = 0.0;
      int l0 = 0, l1 = levels.length - 1;
      // top tracks the bottom of level i and starts at the height of band 0.
      double top = cuts[0];
      // The last level is skipped because its nodes have no children.
      for (int i = l0; i < l1; i++) {
        EdgeList level = levels[i];
        final double nextTop = top + levelDistance;
        for (PathIterator j = level.cursor();
             j.ok();
             j.next()) {
          Node node = (Node) j.getCurrent();
          if (node.getOutDegree() > 1) {
            // continue line to each child
            for (ArcIterator e =
                 node.newReverseCursor();
                 e.ok(); e.next()) {
              EdgeList route = graph.getEdgePointList(e.getNode());
              double sx = graph.computeSourceAnchor(e.getNode()).getX();
              double tx = graph.computeTargetAnchor(e.getNode()).getX();
              // compute intermediate point
              route.add(new Distance(sx, nextTop - levelDistance / 2.5));
              route.add(new Distance(tx, nextTop - levelDistance / 2.5));

              graph.setEdgeRoute(e.getNode(), route);
            }
          }
        }
        // Moves top to the bottom of level i + 1 for the next pass.
        top = nextTop + cuts[i + 1];
      }
    }
  }

  /**
   * Walks the tree from the root with a stack and places each child at its parent's x plus the
   * child's Anchor offset. The root sits at x 0, and no y is changed. Every non-root node needs an
   * Anchor in nodeMap, as computeContours leaves it.
   */
  public void assignOffsets(ContourProfile tree) {
    EdgeList path = new EdgeList();
    Node root = tree.getRoot();

    if (root != null) {
      path.push(root);
      graph.setNodeCenterXY(root, 0.0, graph.getCenterY(root));
    }

    while (!path.isEmpty()) {
      Node node = (Node) path.pop();
      NodeIterator c = node.newNodeCursor();
      for (; c.ok(); c.next()) {
        Node child = c.getFirst();
        Anchor anchor = (Anchor) nodeMap.get(child);
        graph.setNodeCenterXY(child,
            graph.getCenterX(node) + anchor.offset,
            graph.getCenterY(child));
        path.push(child);
      }
    }
  }

  /**
   * Builds an Anchor for each node, bottom-up. The start and end contours are lists of OffsetWidth
   * entries, one per level. Each entry's offset is relative to the previous entry, and its
   * halfWidth is half a node width.
   */
  private void computeContours(Node root) {
    EdgeList postorder = new EdgeList();
    // traverse the tree in postorder
    if (root != null) {
      postorder.add(root);
    }

    // Each node is handled twice. The first peek pushes its children and marks it visited. The
    // second, after all its children are done, pops it and merges their contours.
    IntMap visited = IntMaps.newMap();
    while (!postorder.isEmpty()) {
      Node current = (Node) postorder.peek();
      if (visited.getBool(current)) {
        postorder.pop();

        // leaves get a fresh anchor
        if (treeInfo.isLeaf(current)) {
          nodeMap.set(current, new Anchor(this, current));
          continue;
        }

        // merge contour lines
        NodeIterator cc = current.newNodeCursor();
        Bundle bundle = new Bundle(cc);

        Anchor last = (Anchor) nodeMap.get(bundle.getFirst());
        // The merged contour begins as the first child's, at offset 0.
        Anchor left = new Anchor(this, last.start, last.end, 0.0);

        // A single child keeps its contours, and the parent only prepends its own level entry at
        // offset 0.
        if (bundle.size() == 1) {
          left.start.addFirst(
              new OffsetWidth(graph.getNodeWidth(current) / 2.0, 0.0));
          left.end.addFirst(
              new OffsetWidth(graph.getNodeWidth(current) / 2.0, 0.0));
          nodeMap.set(current, left);
          continue;
        }

        double d = 0.0;
        Node sibling = bundle.getFirst();
        Anchor right = (Anchor) nodeMap.get(sibling);
        PathIterator p, q;
        for (NodeIterator si = bundle.newCursor(); si.ok(); si.next()) {
          sibling = si.getFirst();
          boolean isFirst = sibling.equals(bundle.getFirst());

          if (!isFirst) {
            // place this sibling to the right of the merged contour
            right = (Anchor) nodeMap.get(sibling);

            // lefts and rights are running x positions of the two facing contours, level by level.
            // min ends as the smallest box gap over the levels both contours reach.
            double lefts = 0.0, rights = 0.0, min = Integer.MAX_VALUE;
            OffsetWidth l, r;
            for(p = left.end.cursor(), q = right.start.cursor();
                p.ok();) {
              if (!q.ok()) break;
              l = (OffsetWidth) p.getCurrent();
              p.next();
              r = (OffsetWidth) q.getCurrent();
              q.next();

              lefts += l.offset;
              rights += r.offset;
              // check for min distance
              min = Math.min(min,
                  rights - lefts - l.halfWidth - r.halfWidth);
            }
            // Shifting by siblingDistance - min puts the tightest level exactly siblingDistance
            // apart. If both first entries have offset 0 and half width 10, min is -20, and with
            // siblingDistance 20 the offset becomes 40.
            right.offset = siblingDistance - min;
            // add offset
            rights += right.offset;
            OffsetWidth w = (OffsetWidth) right.end.first();
            // the first contour level carries the sibling's offset
            w.offset = right.offset;
            // When one contour is deeper, its remaining entries are appended to the other side. d
            // corrects only the first appended entry so that its absolute position matches, and
            // later entries keep their relative offsets.
            if (p.ok() && !q.ok()) {
              d = lefts - sumOffsets(right.end);
              while(p.ok()) {
                OffsetWidth equiv = (OffsetWidth) p.getCurrent();
                p.next();
                right.end.addLast(new OffsetWidth(equiv.halfWidth,
                                            equiv.offset + d));
                d = 0.0;
              }
            } else if (!p.ok() && q.ok()) {
              d = rights - sumOffsets(left.start);
              while(q.ok()) {
                OffsetWidth equiv = (OffsetWidth) q.getCurrent();
                q.next();
                left.start.addLast(new OffsetWidth(equiv.halfWidth,
                                             equiv.offset + d));
                d = 0.0;
              }
            }
            // The right side of the merged contour is now the side of the sibling just placed.
            left.end = right.end;
            nodeMap.set(current, left);
          }
        }

        // center the children below the parent
        d = -right.offset / 2.0;
        // shift each child's offset and the first level of its contours
        NodeIterator pi = bundle.newCursor();
        while (pi.ok()) {
          sibling = pi.getFirst();
          Anchor parent = (Anchor) nodeMap.get(sibling);
          parent.offset += d;
          OffsetWidth w = (OffsetWidth) parent.end.first();
          w.offset += d;
          w = (OffsetWidth) parent.start.first();
          w.offset += d;
          pi.next();
        }
        // The parent's own level goes on top of both merged contours at offset 0.
        left.start.addFirst(
            new OffsetWidth(graph.getNodeWidth(current) / 2.0, 0.0));
        left.end.addFirst(
            new OffsetWidth(graph.getNodeWidth(current) / 2.0, 0.0));
        continue;
      }

      // push the children and mark the node visited
      current = (Node) postorder.peek();
      NodeIterator ne = current.newNodeCursor();
      while (ne.ok()) {
        Node next = ne.getFirst();
        postorder.push(next);
        ne.next();
      }
      visited.setBool(current, true);
    }
  }

  /**
   * Sums the relative offsets of a contour, which gives the position of its last level relative to
   * its first.
   */
  private double sumOffsets(EdgeList c) {
    double d = 0.0;
    for (PathIterator i = c.cursor();
         i.ok(); i.next()) {
      OffsetWidth a = (OffsetWidth) i.getCurrent();
      d += a.offset;
    }
    return d;
  }

  private EdgeList[] partitionLevels(ContourProfile tree) {
    // getDepth counts the root as level 1, so the result equals the number of bands, and index 0
    // holds the root.
    EdgeList[] levels = new EdgeList[tree.getDepth()];
    for (int i = 0; i < levels.length; i++) {
      levels[i] = new EdgeList();
    }
    IntMap depths = IntMaps.newMap();
    Node n = tree.getRoot();
    int maxDepth = 0;
    depths.setInt(n, 0);
    levels[maxDepth].addLast(n);
    EdgeList q = new EdgeList();
    q.push(n);
    // Each child is filed under its parent's depth plus one, and within a level the order follows
    // the stack traversal.
    while (!q.isEmpty()) {
      n = (Node) q.pop();
      int depth = depths.getInt(n);
      if (depth > maxDepth) {
        maxDepth = depth;
      }
      NodeIterator i = n.newNodeCursor();
      for (; i.ok(); i.next()) {
        Node c = i.getFirst();
        depths.setInt(c, depth + 1);
        levels[depth + 1].addLast(c);
        q.push(c);
      }
    }
    return levels;
  }
}
