package app.graphml.realizer;

import org.w3c.dom.Node;

/**
 * Filter that stores a column or row node label model element in the
 * given NodeVisitor and rejects it; all other nodes are accepted.
 */
class TableModelFilter implements NodeFilter {

  final private NodeVisitor outer;

  TableModelFilter(NodeVisitor outer){ this.outer = outer; }

  public boolean accept(Node n) {
    String localName = n.getLocalName();
    if ("ColumnNodeLabelModel".equals(localName) ||
        "RowNodeLabelModel".equals(localName)) {
      // Only slot 0 is written, so a later match overwrites an earlier one.
      NodeVisitor.modelNames(outer)[0] = localName;
      NodeVisitor.modelNodes(outer)[0] = n;
      // Matching elements are captured and then hidden from normal processing.
      return false;
    }
    return true;
  }
}
