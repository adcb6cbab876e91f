/*
 * Swing "Cut" action that copies the graph's selected nodes through the manager and then removes
 * them within one update. It listens to the manager so that it stays enabled only while a
 * selection exists.
 */
package app.overlay;

import app.graph.NodeIterator;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;

final class CutAction extends AbstractAction implements PropertyChangeListener {

  // Attributes

  private final GraphViewManager manager;

  // Constructor

  CutAction(GraphViewManager manager) {
    super("Cut");
    this.manager = manager;
    // The listener only sees later changes, so the initial enabled state must come from the
    // current selection.
    setEnabled(!manager.isSelectionEmpty());
    manager.addListener(this);
  }

  // AbstractAction

  public void actionPerformed(ActionEvent event) {
    EditableValue h = manager.getGraph();
    h.beginUpdate();
    // copy the selected nodes, then remove them from the graph
    manager.copySelection(h, h.selectedNodes());
    NodeIterator f = h.selectedNodes();
    while (f.hasNext()) {
      h.removeNode(f.getFirst());
      f.advance();
    }
    h.endUpdate();
    h.refresh();
  }

  // PropertyChangeListener

  public void propertyChange(PropertyChangeEvent event) {
    if (event.getPropertyName().equals("selectionEmpty")) {
      // A new value of FALSE means the selection has become non-empty, so the action is enabled.
      boolean v = event.getNewValue().equals(Boolean.FALSE);
      setEnabled(v);
    }
  }
}
