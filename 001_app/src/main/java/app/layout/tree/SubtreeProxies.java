/*
 * Temporarily splits a node's children between two proxy nodes for a subtree layout. routeEdges
 * gives each proxy the node's box and its leftRight and sideRoutes values, plus the outer layout's
 * left or right offset. It then moves each arc to a left or right child onto the matching proxy
 * and links the node to both proxies. finish moves those arcs back to the node and deletes the
 * proxies, so it must follow routeEdges on the same instance.
 */
package app.layout.tree;

import app.graph.Arc;
import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeMap;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;

/** Moves the out-edges of a node to two proxy nodes, one for its left and
 * one for its right children, and moves them back when finished.
 */
class SubtreeProxies implements LayoutStage {
  private final SubtreeLayout outer;

  private LayoutGraph graph; // read-write
  private Node node; // ro
  private Node leftProxy, rightProxy;

  SubtreeProxies(SubtreeLayout outer, LayoutGraph graph, Node node) {
    this.outer = outer;
    this.graph = graph;
    this.node = node;
  }

  @Override
  public void routeEdges(NodeMap offset, NodeMap leftRight, NodeMap sideRoutes) {
    NodeLayout box = graph.nodeBoxOf(node);
    leftProxy = graph.createNode();
    NodeLayout p =
        graph.getNodeBox(leftProxy);
    p.setSize(box.getWidth(), box.getHeight());
    p.setLocation(box.getX(), box.getY());
    offset.set(leftProxy, outer.leftOffset);
    leftRight.set(leftProxy, leftRight.get(node));
    sideRoutes.set(leftProxy, sideRoutes.get(node));

    rightProxy = graph.createNode();
    p = graph.getNodeBox(rightProxy);
    p.setSize(box.getWidth(), box.getHeight());
    p.setLocation(box.getX(), box.getY());
    offset.set(rightProxy, outer.rightOffset);
    leftRight.set(rightProxy, leftRight.get(node));
    sideRoutes.set(rightProxy, sideRoutes.get(node));

    // The children are fetched before any arc is moved, and findEdge below looks up arcs that
    // still leave node.
    Bundle left = outer.getLeftChildren(node, graph),
           right = outer.getRightChildren(node, graph);

    Arc e;
    NodeIterator cursor = left.newCursor();
    while (cursor.ok()) {
      Node sibling = cursor.getFirst();
      e = node.findEdge(sibling);
      graph.changeEdge(e, leftProxy, e.getTarget());
      cursor.next();
    }
    cursor = right.newCursor();
    while (cursor.ok()) {
      Node sibling = cursor.getFirst();
      e = node.findEdge(sibling);
      graph.changeEdge(e, rightProxy, e.getTarget());
      cursor.next();
    }
    graph.createEdge(node,           leftProxy);
    graph.createEdge(node, rightProxy);
  }

  @Override
  public void finish() {
    for(Arc e = leftProxy.getFirstOut();
        e != null; ) {
      // next is read before changeEdge, which takes e off the proxy's out-list.
      Arc next = e.nextOut();
      graph.changeEdge(e, node, e.getTarget());
      e = next;
    }
    // The proxy is removed only once its child arcs lead from node again.
    graph.removeNode(leftProxy);
    for(Arc e = rightProxy.getFirstOut();
        e != null; ) {
      Arc next = e.nextOut();
      graph.changeEdge(e, node, e.getTarget());
      e = next;
    }
    graph.removeNode(rightProxy);
  }
}
