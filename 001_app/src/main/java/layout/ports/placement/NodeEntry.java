/*
 * Pairs a node with a ChangeRecord and reads the kind and index from that record, so data must be
 * non-null before either getter is called.
 */
package layout.ports.placement;

import layout.balanced.ChangeRecord;

import app.graph.Node;

class NodeEntry { // auxiliary tuple class
  Node node;
  ChangeRecord data;

  NodeEntry(Node n, ChangeRecord d) {
    node = n;
    data = d;
  }

  byte getKind() {
    return data.getKind();
  }

  int getIndex() {
    return data.getIndex();
  }
}
