/*
 * Answers structural questions about a layout graph treated as a directed tree whose arcs point
 * from parent to child. The root is either given or taken as the first node with in-degree zero,
 * and getRoot searches for it again when it is still unset. Depth walks child cursors from the
 * root, so it counts levels rather than arcs.
 */
package app.layout.tree;

import app.config.IntMaps;
import app.graph.Arc;
import app.graph.EdgeList;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;

/** Root, parent, leaf and depth queries on a directed tree.
 */
class ContourProfile {
  LayoutGraph graph;
  Node root;

  // Uses the first node without incoming edges as root.
  public ContourProfile(LayoutGraph g) {
    graph = g;
    findRoot();
  }

  // Uses the given node as root.
  public ContourProfile(LayoutGraph g, Node root) {
    graph = g;
    this.root = root;
  }

  /**
   * Returns null when getInEdge yields no arc, as for the root.
   */
  public Node getParent(Node n) {
    Arc e = getInEdge(n);
    return (e == null) ? null
        : e.getSource();
  }

  public Arc getInEdge(Node node) {
    return node.newEdgeCursor().getNode();
  }


  public boolean isRoot(Node n) {
    return root == n;
  }

  public Node getRoot() {
    if (root == null) {
      findRoot();
    }
    return root;
  }

  public int getDepth() {
    if (root == null) {
      return -1;
    }
    return computeDepth(root);
  }

  /**
   * A lone root gives 1 and a root with children gives 2; each child's level is set from its
   * popped parent, so stack order does not change the result.
   */
  private int computeDepth(Node root) {
    IntMap m = IntMaps.newMap();
    if (root == null) {
      return -1;
    }
    int result = 1;
    EdgeList queue = new EdgeList();
    queue.push(root);
    m.setInt(root, 1);
    while (!queue.isEmpty()) {
      Node n = (Node) queue.pop();
      int depth = m.getInt(n);
      if (depth > result) {
        result = depth;
      }
      for (NodeIterator c = n.newNodeCursor();
           c.ok(); c.next()) {
        Node child = c.getFirst();
        m.setInt(child, depth + 1);
        queue.push(child);
      }
    }
    return result;
  }

  public boolean isLeaf(Node n) {
    return n.getOutDegree() == 0;
  }

  /**
   * Leaves root null when every node has an incoming arc.
   */
  private void findRoot() {
    for (NodeIterator i = graph.nodes();
         i.ok(); i.next()) {
      if (i.getFirst().getInDegree() == 0) {
        root = i.getFirst();
        return;
      }
    }
  }

}
