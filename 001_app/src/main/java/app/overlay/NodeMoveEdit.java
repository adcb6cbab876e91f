/*
 * Undoable edit that switches an arc between two ConnectorBase values through the graph's
 * EditableValue: undo sets source, redo sets target.
 */
package app.overlay;

import app.graph.Arc;

class NodeMoveEdit extends UndoableEditBase {

  ConnectorBase source;
  ConnectorBase target;
  private boolean syncSelection;


  NodeMoveEdit(ConnectorBase source, ConnectorBase target, boolean syncSelection) {
    this.syncSelection = syncSelection;
    this.source = source;
    this.target = target;
  }


  public void undo() {
    // Undo takes the arc from target and redo from source, so both connectors should point at one
    // arc.
    Arc arc = target.getArc();
    EditableValue editor = (EditableValue) arc.getGraph();
    // With syncSelection set, the restored connector first copies the other connector's point.
    if (this.syncSelection) {
      source.setPoint(target.getPoint());
    }

    editor.setEndpoint(arc, source);
  }


  public void redo() {
    Arc arc = source.getArc();
    EditableValue editor = (EditableValue) arc.getGraph();
    if (this.syncSelection) {
      target.setPoint(source.getPoint());
    }
    editor.setEndpoint(arc, target);
  }
}
