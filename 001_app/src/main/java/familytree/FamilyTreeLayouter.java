/*
 * Lays out a family graph in several passes around a wrapped core layouter. In family mode,
 * doLayout marks groups holding a simple family and clears the arc values of their non-FAMILY
 * members. It then runs the core layouter and mirrors marked groups whose child order disagrees
 * with the anchors recorded by the bounds layouter. Next it pins those members' arc ends to their
 * tops with port constraints and runs the core layouter a second time with the insets map set,
 * Flags at 0 and the second core layouter active, resetting both afterwards. Outside family mode
 * only one core run takes place.
 */
package familytree;

import app.config.IntMaps;
import app.geom.Distance;
import app.geom.Rect;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.CoreLayouter;
import app.layout2.DelegatingLayouter;
import app.layout2.LayoutGraph;
import app.layout2.PortConstraint;
import layout.balanced.Flags;
import app.layout2.routing.GroupingTree;
import app.layout2.routing.LayoutKeys;

/**
 * Main layouter class for family tree.
 */
class FamilyTreeLayouter extends DelegatingLayouter {
  /**
   * Active only during the second core run in doLayout.
   */
  private TreeCoreLayouter coreLayouter2;
  /**
   * Supplies the arc anchors read by mirrorFamilyChildren; its core layouter must be a Flags
   * instance, since doLayout casts it.
   */
  private NodeBoundsLayouter boundsLayouter;
  /**
   * Supplies the family-mode check, the group node bundle, the per-arc value map and the insets
   * map.
   */
  private final FamilyTreeHost owner1;

  FamilyTreeLayouter(FamilyTreeHost owner, CoreLayouter coreLayouter, TreeCoreLayouter coreLayouter2,
                     NodeBoundsLayouter boundsLayouter)
  {
    super(coreLayouter);
    this.owner1 = owner;
    this.coreLayouter2 = coreLayouter2;
    this.boundsLayouter = boundsLayouter;
  }

  public boolean canLayout(LayoutGraph graph) {
    // Defers entirely to the wrapped core layouter, adding no conditions of its own.
    return getCoreLayouter().canLayout(graph);
  }

  /**
   * True when the group has at most one FAMILY node with outgoing arcs and the in-degrees of its
   * other members sum to exactly 2. For example, two members with one incoming arc each plus one
   * FAMILY node with out-arcs give familyCount 1 and female 2, so the result is true; a third
   * member with an incoming arc makes female 3 and the result false.
   */
  private boolean isSimpleFamily(Bundle groupNode, Attributes nodeFamilyTypeDp) {
    boolean bool = FamilyTreeHost.flagValue;
    int familyCount = 0;
    int female = 0;
    NodeIterator nc = groupNode.newCursor();
    while (nc.hasCurrent()) {
      Node n = nc.getFirst();
      boolean isFamily = "FAMILY".equals(nodeFamilyTypeDp.get(n));
      if (bool) {
        return familyCount <= 1
               && female == 2;
      }
      if (isFamily) {
        // A FAMILY node without outgoing arcs adds to neither count.
        if (n.getOutDegree() > 0) {
          ++familyCount;
          if (bool) female += n.getInDegree();
        }
      } else female += n.getInDegree();
      nc.next();
      if (bool) break;
    }
    return familyCount <= 1
           && female == 2;
  }

  /**
   * Marks each group node from the owner's bundle whose children pass isSimpleFamily. It also sets
   * the per-arc value of every arc of its non-FAMILY children to null before the first core run;
   * offsetFamilyMembers later writes port constraints into the same map.
   */
  private void markFamilyEdges(GroupingTree tree, LayoutGraph graph, IntMap markedGroupNode) {
    boolean bool = FamilyTreeHost.flagValue;
    Attributes nodeFamilyTypeDp = graph.getAttributes("y.layout.genealogy.FamilyTreeLayouter.DP_KEY_FAMILY_TYPE");
    NodeIterator nodeIterator = FamilyTreeHost.getNodeBundle(owner1).newCursor();
    boolean hasNext=nodeIterator.hasCurrent();
    outer:
    while (hasNext) {
      Node n = nodeIterator.getFirst();
      Bundle nodes = tree.getChildren(n);
      if (isSimpleFamily(nodes, nodeFamilyTypeDp)) {
        markedGroupNode.setBool(n, true);
        NodeIterator nc = nodes.newCursor();
        while (nc.hasCurrent()) {
          Node exc = nc.getFirst();
          // hasNext is reused here as the FAMILY test; the outer loop resets it from the node
          // cursor before testing it again.
          hasNext = "FAMILY".equals(nodeFamilyTypeDp.get(exc));
          if (bool) continue outer;
          if(!hasNext) {
            ArcIterator arcIterator = exc.newEdgeCursor();
            while (arcIterator.hasCurrent()) {
              FamilyTreeHost.getEdgeValues(owner1).set(arcIterator.getNode(), null);
              arcIterator.next();
              if (bool) break;
            }
          }
          nc.next();
          if (bool) break;
        }
      }
      nodeIterator.next();
      hasNext=nodeIterator.hasCurrent();
      if (bool) break;
    }
  }

  /**
   * For each marked group, compares the left-to-right order of two non-FAMILY members with
   * incoming arcs against the order of the y of the anchor recorded for their first incoming arc. When
   * one member is further right but its anchor y is smaller, or the reverse, all children of the
   * group are mirrored. Equal centers or an equal y never trigger a mirror.
   */
  private void mirrorFamilyChildren(LayoutGraph graph, GroupingTree tree, Attributes markedGroupNode,
                                    NodeBoundsLayouter boundsLayouter)
  {
    boolean bool = FamilyTreeHost.flagValue;
    Attributes nodeFamilyTypeDp = graph.getAttributes("y.layout.genealogy.FamilyTreeLayouter.DP_KEY_FAMILY_TYPE");
    NodeIterator nodeIterator = FamilyTreeHost.getNodeBundle(owner1).newCursor();
    boolean hasNext=nodeIterator.hasCurrent();
    outer:
    while (hasNext) {
      Node node = nodeIterator.getFirst();
      if (markedGroupNode.getBool(node)) {
        Bundle children = tree.getChildren(node);
        Node n1 = null;
        Node n2 = null;
        NodeIterator nc = children.newCursor();
        while (nc.hasCurrent()) {
          Node exc = nc.getFirst();
          hasNext = "FAMILY".equals(nodeFamilyTypeDp.get(exc));
          if (bool) continue outer;
          // n1 ends as the first qualifying member and n2 as the last one; with fewer than two
          // such members nothing is mirrored.
          if (!hasNext && (exc.getInDegree() > 0)) {
            if (n1 == null) {
              n1 = exc;
              if(bool) n2=exc;
            }
            else n2 = exc;
          }
          nc.next();
          if (bool) break;
        }
        if ((n1 != null) && (n2 != null)) {
          double c1 = graph.getCenterX(n1);
          double c2 = graph.getCenterX(n2);
          // Reads the anchor stored for each member's first incoming arc during the bounds
          // layouter's core run.
          double y1 = boundsLayouter.getBounds(n1.getFirstIn()).y;
          double y2 = boundsLayouter.getBounds(n2.getFirstIn()).y;
          boolean doReverse = (c1 > c2) && (y1 < y2);
          doReverse = doReverse || ((c1 < c2) && (y1 > y2));
          if (doReverse) {
            Rect bbox = graph.getNodeBounds(node);
            NodeIterator cc = children.newCursor();
            while (cc.hasCurrent()) {
              Node r = cc.getFirst();
              // Reflects each child's center about the vertical middle of the group box: new x =
              // left + width - (x - left). With a box at x 0 and width 100, a center at 30 moves
              // to 70 and one at 50 stays put; y is unchanged.
              double dx = graph.getCenterX(r) - bbox.getX();
              dx = bbox.getX() + bbox.getWidth() - dx;
              graph.setNodeCenterXY(r, dx, graph.getCenterY(r));
              cc.next();
              if (bool) break;
            }
          }
        }
      }
      nodeIterator.next();
      hasNext=nodeIterator.hasCurrent();
      if (bool) break;
    }
  }
  /**
   * For each non-FAMILY child of a marked group, points the target end of each arc from its cursor
   * at the child's top center and stores a port constraint for the arc, ready for the second core
   * run.
   */
  private void offsetFamilyMembers(LayoutGraph graph, GroupingTree tree, Attributes markedGroupNode) {
    boolean bool = FamilyTreeHost.flagValue;
    Attributes nodeFamilyTypeDp = graph.getAttributes("y.layout.genealogy.FamilyTreeLayouter.DP_KEY_FAMILY_TYPE");
    NodeIterator nodeIterator = FamilyTreeHost.getNodeBundle(owner1).newCursor();
    boolean hasNext=nodeIterator.hasCurrent();
    outer:
    while (hasNext) {
      Node node = nodeIterator.getFirst();
      if (markedGroupNode.getBool(node)) {
        NodeIterator nc = tree.getChildren(node).newCursor();
        while (nc.hasCurrent()) {
          Node exc = nc.getFirst();
          hasNext="FAMILY".equals(nodeFamilyTypeDp.get(exc));
          if (bool) continue outer;
          if (!hasNext) {
            ArcIterator arcIterator = exc.newEdgeCursor();
            while (arcIterator.hasCurrent()) {
              Arc e = arcIterator.getNode();
              // The offset is relative to the node center: a member 40 high gives (0, -20), the
              // middle of its top side.
              double height = graph.nodeBoxOf(exc).getHeight() / 2;
              graph.setEdgeTargetPoint(e, new Distance(0, -height));
              FamilyTreeHost.getEdgeValues(owner1).set(e, PortConstraint.create((byte) 1, true));
              arcIterator.next();
              if(bool) break;
            }
          }
          nc.next();
          if (bool) break;
        }
      }
      nodeIterator.next();
      hasNext=nodeIterator.hasCurrent();
      if (bool) break;
    }
  }

  /**
   * The steps rely on this order: marking clears arc values before the first run, mirroring needs
   * that run's coordinates and anchors, and the port constraints set afterwards only act in the
   * second run.
   */
  public void doLayout(LayoutGraph graph) {
    if (!FamilyTreeHost.isFamilyMode(owner1)) {
      getCoreLayouter().doLayout(graph);
      if(!FamilyTreeHost.flagValue) return;
    }
    GroupingTree tree = new GroupingTree(graph);
    IntMap markedGroupNode = IntMaps.newMap();
    markFamilyEdges(tree, graph, markedGroupNode);
    // let the core layouter do its work
    getCoreLayouter().doLayout(graph);
    // mirror the family members if their order contradicts the recorded edge anchors
    mirrorFamilyChildren(graph, tree, markedGroupNode, boundsLayouter);
    // fix the edge end points and port constraints of the family members
    offsetFamilyMembers(graph, tree, markedGroupNode);
    graph.setAttribute(LayoutKeys.INSETS, FamilyTreeHost.getInsetsMap(owner1));
    // Flags stays at 0 only for the second run and is set back to 1 after it.
    Flags flags = (Flags) boundsLayouter.getCoreLayouter();
    flags.set((byte) 0);
    // run the core layouter again with the second core layouter active
    coreLayouter2.setActive(true);
    getCoreLayouter().doLayout(graph);
    flags.set((byte) 1);
    coreLayouter2.setActive(false);
    // Once both runs are done, the family balance attribute is removed and the grouping tree
    // released.
    graph.removeAttribute(Flags.FAMILY_BALANCE);
    tree.release();
  }
}
