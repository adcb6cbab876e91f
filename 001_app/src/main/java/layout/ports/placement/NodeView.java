package layout.ports.placement;

import app.graph.Arc;
import app.graph.Node;
import app.graph.Slot;
import app.layout2.Spacing;

/**
 * Provides runtime access to node attributes.
 */
interface NodeView extends PortInfo {
  /**
   * LayerInfo.addNode sets layer and index together, with the index taken from the layer's size at
   * that moment.
   */
  public void setLayer(Row layer);

  public void setIndex(int index);

  public void addNode(Node n);

  public void setGeometry(Layer l);

  public Slot addEdge(Arc e);

  public void removeEdge(Slot e);

  public Spacing getContext();

  /** The node's label; no file sets one on a layout node, so none has one. */
  public default Label getNodeLabel() {
    return null;
  }
}
