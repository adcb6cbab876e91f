/*
 * Undoable edit that switches a node between two ConnectionEnd values through the graph's
 * EditableValue: undo sets source, redo sets target.
 */
package app.overlay;

import app.graph.Node;

class ElementMoveEdit extends UndoableEditBase {

  ConnectionEnd source;
  ConnectionEnd target;
  private boolean syncSelection;


  ElementMoveEdit(ConnectionEnd source, ConnectionEnd target, boolean syncSelection) {
    this.syncSelection = syncSelection;
    this.source = source;
    this.target = target;
  }


  public void undo() {
    // Undo takes the node from target and redo from source, so both ends should point at one node.
    Node node = target.getNode();
    EditableValue editor = (EditableValue) node.getGraph();
    // With syncSelection set, the end being restored first copies the other end's position.
    if (this.syncSelection) {
      source.setPosition(target.getPosition());
    }

    editor.setEndpoint(node, source);
  }


  public void redo() {
    Node node = source.getNode();
    EditableValue editor = (EditableValue) node.getGraph();
    if (this.syncSelection) {
      target.setPosition(source.getPosition());
    }
    editor.setEndpoint(node, target);
  }
}
