package app.overlay;

import app.graph.Graph;
import app.graph.Node;
import app.graph.group.GraphContext;

/**
 * An undoable edit action that performs a state change on a graph element.
 */
class NodeStateEdit extends UndoableEditBase {
  /**
   * The element is neither a group node nor in the inserted state.
   */
  static final byte STATE_NONE = 0;
  /**
   * The element is reported as inserted by the graph context.
   */
  static final byte STATE_INSERTED = 1;
  /**
   * Indicates that the element is a group node.
   */
  static final byte STATE_GROUP = 2;
  /**
   * The actual state of the element.
   */
  byte state;
  /**
   * The owner graph saved while the element is in {@link #STATE_INSERTED} state.
   */
  Graph savedOwner;
  /**
   * The element whose state is changed.
   */
  Node node;
  /**
   * The graph context executing the edit.
   */
  private final GraphContext groupOps;

  /**
   * Constructor.
   *
   * @param node    the element changing its state
   * @param groupOps the graph context executing the edit
   */
  public NodeStateEdit(Node node, GraphContext groupOps) {
    this.node = node;
    this.groupOps = groupOps;
    // The state must be known before the owner is saved, since only an inserted element has an
    // owner to keep.
    computeState();
    if (state == STATE_INSERTED) {
      savedOwner = groupOps.savedOwnerOf(node);
    }
  }

  /**
   * Computes the current state of the element.
   */
  void computeState() {
    // Group is tested first, so an element that is both group and inserted counts as a group.
    if (groupOps.isGroupNode(node)) {
      state = STATE_GROUP;
      return;
    }
    if (groupOps.isInserted(node)) {
      state = STATE_INSERTED;
      return;
    }
    state = STATE_NONE;
  }

  /**
   * Records the current state, then restores the element according to
   * the previously recorded state.
   */
  public void undo() {
    // The state before this call decides what to restore; the freshly computed state is what the
    // next call will restore, so undo and redo alternate.
    byte flag = state;
    computeState();
    // The owner is read before any restore or delete changes the element.
    if (state == STATE_INSERTED) {
      savedOwner = groupOps.savedOwnerOf(node);
    }
    if (flag == STATE_INSERTED) {
      groupOps.restoreOwner(node, savedOwner);
    }
    if (flag == STATE_NONE) {
      groupOps.deleteNode(node);
    }
    if (flag == STATE_GROUP) {
      groupOps.restoreGroup(node);
    }
  }

  /**
   * Same as {@link #undo()}.
   */
  public void redo() {
    undo();
  }
}
