/*
 * Visits GraphML child nodes, handing LabelModel elements to a TableModelFilter and ModelParameter
 * elements to a ModelParameterCallback. Both receive this visitor and reach its name and node
 * arrays through the static getters.
 */
package app.graphml.realizer;

import org.w3c.dom.Node;

class NodeVisitor implements NodeFilter {
  private final String[] names;
  private final Node[] nodes;
  private final ModelParameterParser parser;
  
  NodeVisitor(ModelParameterParser parser, String[] names, Node[] nodes) {
    super();
    this.parser = parser;
    this.names = names;
    this.nodes = nodes;
  }

  /**
   * Returns true for every node, so iteration never stops early. When Flags.safe is false, a
   * LabelModel node returns before the ModelParameter check.
   */
  public boolean accept(Node node) {
    String localName = node.getLocalName();
    if ("LabelModel".equals(localName)) {
      TableNodeSerializer.iterateGraphmlChildren(node, new TableModelFilter(this));
      if (!Flags.safe) return true;
    }
    
    if ("ModelParameter".equals(localName)) {
      TableNodeSerializer.iterateGraphmlChildren(node, new ModelParameterCallback(this));
    }
    
    return true;
  }
  
  static String[] getNames(NodeVisitor visitor) {
    return visitor.names;
  }
  
  static Node[] getNodes(NodeVisitor visitor) {
    return visitor.nodes;
  }
}
