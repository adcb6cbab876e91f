package layout.ports.placement;

import app.graph.Node;

class NodeEntry { // auxiliary tuple class
  Node node;
  EdgeObstacle data;

  NodeEntry(Node n, EdgeObstacle d) {
    node = n;
    data = d;
  }

  /**
   * Both accessors delegate to data, so data must not be null.
   */
  byte getKind() {
    return data.getKind();
  }

  int getIndex() {
    return data.getIndex();
  }
}
