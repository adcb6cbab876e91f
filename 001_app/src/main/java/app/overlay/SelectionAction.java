/*
 * Expands group nodes that are currently selected. actionPerformed resolves a Coordinate from the
 * event. performSelection then gathers the target groups through collectSelectable. It sets the
 * selection to those targets plus their nextNode results, and runs selectNode on each target that
 * canSelect accepts. When isSelecting() holds, it reselects the nodes that were selected before.
 * selectNode clears the modified flag on the nextNode entry's layout state while it prepares,
 * updates and finishes the node, then always sets the flag back.
 */
package app.overlay;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

public class SelectionAction extends EditorAction {

  /**
   * When true, collectSelectable also descends into groups that qualify themselves, so nested
   * target groups are added before their enclosing group.
   */
  private boolean expandGroups = false;
  /**
   * When true, applyToEntry writes the PairItem's earlier marked flag back after swapping its
   * item.
   */
  private boolean recursive;

  /**
   * @return true if expanding groups
   */

  public boolean getExpandGroups() {
    return expandGroups;
  }

  /**
   * Sets the expandGroups flag.
   */
  public void setExpandGroups(boolean expandGroups) {
    this.expandGroups = expandGroups;
  }

  /** Creates a new instance of SelectionAction */
  public SelectionAction() {
    this(null);
  }

  /** Creates a new instance of SelectionAction */
  public SelectionAction(Coordinate coord) {
    super(ActionNames.OPEN_FOLDERS.toString(), coord);
  }

  public void actionPerformed(ActionEvent evt) {
    Coordinate coord = getPanel(evt);
    if (coord != null) performSelection(coord);
  }

  public void performSelection(Coordinate coord) {
    EditableValue doc = coord.getEditable();
    app.graph.group.GraphContext gm = getContext(doc);
    // Without a graph context there is nothing to collect, so the action ends before any edit
    // block is opened.
    if (gm == null) return;

    app.graph.Bundle targets = new app.graph.Bundle();
    collectSelectable(gm, gm.getRootNode(doc), targets, doc);
    // A copy of the selection taken before setSelection replaces it; it is used for the
    // reselection at the end.
    app.graph.Bundle retained = new app.graph.Bundle(doc.getSelection());
    doc.beginEdit();
    try {
      // seen starts with every target, so a nextNode result that is itself a target, or is shared
      // by several targets, is added once. Example: targets A and B whose nextNode is both G give
      // A, B, G.
      Set seen = new HashSet(targets);
      app.graph.Bundle expanded = new app.graph.Bundle(targets);
      for (app.graph.NodeIterator it = targets.newCursor(); it.hasNext(); ) {
        app.graph.Node node = gm.nextNode(it.getFirst());
        if (node != null && seen.add(node)) {
          expanded.add(node);
        }
        it.next();
      }
      doc.setSelection(expanded.newCursor());
      for (app.graph.NodeIterator it = targets.newCursor(); it.hasNext(); ) {
        app.graph.Node node = it.getFirst();
        if (doc.canSelect(node)) {
          selectNode(node, doc);
        }
        it.next();
      }
    } finally {
      // endEdit sits in finally, so an exception from selectNode still closes the edit block.
      doc.endEdit();
    }
    // Reselection runs after the edit block has closed, and only nodes that canSelect still
    // accepts are restored.
    if (isSelecting()) {
      for (app.graph.NodeIterator it = retained.newCursor(); it.hasNext(); ) {
        app.graph.Node node = it.getFirst();
        if (doc.canSelect(node)) {
          doc.setSelected(node, true);
        }
        it.next();
      }
    }
  }

  /**
   * Walks the tree depth first. A qualifying node is added after its own subtree when expandGroups
   * is set. A non-qualifying group is searched but not added. Any other node is skipped.
   */
  private void collectSelectable(
      app.graph.group.GraphContext gm,
      app.graph.Node parent,
      app.graph.Bundle result,
      EditableValue doc) {
    app.graph.NodeIterator children = gm.childIterator(parent);
    while (children.hasNext()) {
      app.graph.Node node = children.getFirst();
      if (isSelectable(doc, node)) {
        if (expandGroups && gm.isGroupNode(node)) {
          collectSelectable(gm, node, result, doc);
        }
        result.add(node);
      } else if (gm.isGroupNode(node)) {
        collectSelectable(gm, node, result, doc);
      }
      children.next();
    }
  }

  /**
   * @return true if the action can be performed for the node, otherwise false
   */
  protected boolean isSelectable(EditableValue doc, app.graph.Node node) {
    app.graph.group.GraphContext gm = getContext(doc);
    // Both conditions are required: a selected non-group or an unselected group is not a target.
    return doc.isNodeSelected(node) && gm.isGroupNode(node);
  }

  public void selectNode(app.graph.Node node, EditableValue doc) {
    // This opens its own edit block, which nests inside the outer one when performSelection calls
    // it.
    doc.beginEdit();
    try {
      app.graph.group.GraphContext gm = getContext(doc);
      app.graph.Node parent = gm.nextNode(node);
      app.graph.group.LayoutState gty = null;
      boolean writeProtected = false;
      // A null nextNode result leaves no layout state to guard.
      if (parent != null) {
        ConnectionEnd realValue = doc.getNodeEntry(parent);
        gty = realValue.getLayoutState();
        // The flag is cleared only if it was set. writeProtected remembers this so that the
        // finally block restores it, and a flag that was not set stays unset.
        writeProtected = gty != null && gty.isModified();
        if (writeProtected) gty.setModified(false);
      }

      try {
        prepareNode(node, doc);
        updateEntry(doc, node);
        finishNode(node, doc);
      } finally {
        if (writeProtected) gty.setModified(true);
      }

    } finally {
      doc.endEdit();
    }
    // The refresh runs after the edit block closes, once per processed node.
    doc.refresh();
  }

  private void updateEntry(EditableValue doc, app.graph.Node node) {
    getContext(doc).mark(node);
    applyToEntry(doc.getNodeEntry(node));
  }

  protected void applyToEntry(ConnectionEnd entry) {
    // For a PairItem, the marked flag is saved and item 1 replaces the current item. That item is
    // then moved to item 0's coordinates. Example: if item 0 is at (10, 20), the new item lands at
    // (10, 20).
    if (entry instanceof PairItem) {
      PairItem mergedData = (PairItem) entry;
      boolean marked = mergedData.isMarked();
      entry = mergedData.getItem(1);
      mergedData.setItem(entry);
      if (getRecursive()) {
        // Without recursive, the saved flag is not written back.
        mergedData.setMarked(marked);
      }
      entry.setLocation(mergedData.getItem(0).getX(), mergedData.getItem(0).getY());

      // The swapped-in item gets the same expansion rule as a plain entry, and the return skips
      // that check on the PairItem itself.
      if (entry instanceof app.graph.group.GroupNodeData) {
        if (!((app.graph.group.GroupNodeData) entry).isGroup()) {
          ((app.graph.group.GroupNodeData) entry).setExpanded(true);
        }
      }
      return;
    }
    if (entry instanceof app.graph.group.GroupNodeData) {
      if (!((app.graph.group.GroupNodeData) entry).isGroup()) {
        ((app.graph.group.GroupNodeData) entry).setExpanded(true);
      }
    }
  }

  /** Gets the recursive attribute of the SelectionAction object */
  public boolean getRecursive() {
    return recursive;
  }

  /** Sets the recursive attribute of the SelectionAction object */
  public void setRecursive(boolean value) {
    recursive = value;
  }
}
