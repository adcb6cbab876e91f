package app.overlay;

import java.util.EventObject;

import app.graph.Arc;
import app.graph.Node;

/**
 * Tells that the selection state of an item of a graph changed: a node, an edge, a bend, a label
 * or a port.
 */
public class SelectionEvent extends EventObject {
   private final Object item;

   public SelectionEvent(EditableValue graph, Object item) {
      super(graph);
      this.item = item;
   }

   public Object getItem() {
      return item;
   }

   public EditableValue getModel() {
      return (EditableValue) getSource();
   }

   public boolean isNodeSelection() {
      return item instanceof Node || item instanceof ConnectionEnd;
   }

   public boolean isEdgeSelection() {
      return item instanceof Arc || item instanceof ConnectorBase;
   }
}
