/*
 * Collects the edges that touch one reference node, together with the endpoint of each edge
 * opposite that node, under an arbitrary owner object. addEdge refuses edges that are not incident
 * to the reference node, and the getters return fresh cursors over what was stored.
 */
package app.layout.group;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;

/** Groups edges that are adjacent to a reference node. */
class GroupEdgeRecord {
  private final Object owner;
  private final NodeList edges;
  private final Bundle otherNodes;
  private final Node refNode;

  GroupEdgeRecord(Object owner, Node refNode) {
    this.owner = owner;
    this.refNode = refNode;
    edges = new NodeList();
    otherNodes = new Bundle();
  }

  Object getOwner() {
    return owner;
  }

  void addEdge(Arc arc) {
    // An edge qualifies when either its source or its target is refNode.
    if (arc.getSource() != refNode && arc.getTarget() != refNode) {
      throw new IllegalStateException("Edge cannot be added to group because it is not adjacent to refNode");
    }
    edges.add(arc);
    otherNodes.add(arc.opposite(refNode));
  }

  Node getRefNode() {
    return refNode;
  }

  ArcIterator getEdges() {
    return edges.listCursor();
  }

  NodeIterator getOtherNodes() {
    return otherNodes.newCursor();
  }
}
