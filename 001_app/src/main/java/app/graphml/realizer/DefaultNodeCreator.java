/*
 * Default factory for nodes, edges and port matchers during GraphML reading. It builds each
 * element from hints in the creation descriptor bound in the deserialization context.
 */
package app.graphml.realizer;

import app.graph.Arc;
import app.graph.Node;
import graphml.io.ConfigNode;
import io.graphml.input.BooleanMap;
import io.graphml.input.DeserializationContext;
import io.graphml.input.RealizerFactory;
import app.layout2.NodeLayout;
import app.overlay.NodePort;
import app.overlay.ConnectionEnd;
import app.overlay.ConnectorBase;
import app.overlay.EditableValue;

public class DefaultNodeCreator implements RealizerFactory {
  public Node createNodeRealizer(DeserializationContext ctx) {
    final boolean z = ConnectionEnd.flag;
    EditableValue g = (EditableValue) ctx.getGraph();
    Node node;
    // The descriptor must be bound, because it is read without a null check.
    BooleanMap p = (BooleanMap) ctx.getBinding(nodeClass == null ? (nodeClass = loadClass("z.w.g.z.n")) : nodeClass);
    ConnectionEnd nodeRealizer = (ConnectionEnd) p.get("y.io.graphml.input.CreationPropertyKeys.REALIZER");
    // A ready realizer from the descriptor takes precedence, then a stored layout, then a default
    // node.
    if (nodeRealizer != null) {
      node = g.createNode(nodeRealizer);
      if (!z) return node;
    }
    NodeLayout nodeLayout = (NodeLayout) p.get("y.io.graphml.input.CreationPropertyKeys.NODE_LAYOUT");
    if (nodeLayout != null) {
      // The node is placed at the layout's x and y, then sized to its width and height.
      node = g.createNodeAt(nodeLayout.getX(), nodeLayout.getY());
      g.setNodeBounds(node, nodeLayout.getWidth(), nodeLayout.getHeight());
      if (!z) return node;
    }
    node = g.createDefaultNode();
    return node;
  }

  public Arc createEdgeRealizer(DeserializationContext ctx, Node s, ConfigNode sif, Node t, ConfigNode tif) {
    EditableValue g = (EditableValue) ctx.getGraph();
    BooleanMap p = (BooleanMap) ctx.getBinding(nodeClass == null ? (nodeClass = loadClass("z.w.g.z.n")) : nodeClass);
    ConnectorBase r = (ConnectorBase) p.get("y.io.graphml.input.CreationPropertyKeys.REALIZER");
    // Uses the descriptor's edge realizer when one is given; otherwise the graph's default edge
    // connects s and t.
    return r != null ? g.createEdge(s, t, r) : g.createDefaultEdge(s, t);
  }

  public ConfigNode createNodeMatcher(DeserializationContext ctx, Node node) {
    // Each call returns a new NodePort, whatever the node.
    return new NodePort();
  }

  /**
   * Lazily resolved descriptor class, shared by both create methods.
   */
  static Class nodeClass;

  /**
   * A missing class is rethrown as NoClassDefFoundError, so callers need not handle a checked
   * exception.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
