package app.overlay;

import java.awt.event.ActionEvent;
import app.graph.group.GraphContext;
import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;

/**
 * Sets the selected flag on all selectable items in
 * the diagram.
 * 
 */
public class SelectItemsAction extends EditorAction {
   /**
    * Constructs a SelectItemsAction without a panel.
    */
   public SelectItemsAction() {
      this(null);
   }
   public SelectItemsAction(Coordinate ui) {
      super(ActionNames.SELECT.toString(), ui);
   }
   /**
    * Selects all selectable items of the panel of the event
    * and refreshes its editor.
    */
   public void actionPerformed(ActionEvent e) {
      Coordinate ui = getPanel(e);
      if (ui != null) {
         selectItems(ui);
         ui.getEditor().refresh();
      }
   }
   /**
    * Selects all selectable items in the given diagram panel.
    */
   public void selectItems(Coordinate ui) {
      EditableValue ve = ui.getEditor();

      // 1. collect all selectable nodes
      GraphContext controller = getContext(ve);
      if (controller == null) {
         return;
      }
      Bundle newSelection = new Bundle();
      NodeIterator cursor = ve.newNodeCursor();
      while (cursor.hasNext()) {
         Node node = cursor.getFirst();
         if (isSelectable(ve, node)) {
            newSelection.add(node);
         }
         // The cursor is advanced explicitly; next() alone does not move it.
         cursor.advance();
      }
      // Copy the current selection so it can be restored afterwards.
      Bundle previousSelection =
         new Bundle(ve.getSelectedNodes());

      // 2. apply the collected selection
      if (!newSelection.isEmpty() && !controller.isLocked(ve)) {
         ve.beginEdit();
         try {
            NodeList deselected = createEdit(newSelection, ve);
            controller.applySelection(ve, newSelection);
            afterSelectionChange(deselected, ve);
         } finally {
            ve.endEdit();
         }
      }
      // Restore the previously selected nodes.
      cursor = previousSelection.newCursor();
      while (cursor.hasNext()) {
         Node node = cursor.getFirst();
         // Previously selected nodes are marked again only while isSelecting() holds.
         if (isSelecting())
            ve.setSelected(node, true);
         cursor.advance();
      }
   }

   /**
    * Determines whether an item may be selected.
    * @param ve the diagram view
    * @param node the item in question
    * @return <code>true</code> if the view reports the item as selectable,
    * <code>false</code> otherwise.
    */
   protected boolean isSelectable(EditableValue ve, Node node) {
      return ve.selectable(node);
   }

   /**
    * Called before the selection is applied.
    * <p>This implementation returns an empty list.
    * @param selection the nodes to be selected
    * @param ve the diagram view
    */
   protected NodeList createEdit(Bundle selection, EditableValue ve) {
      return new NodeList();

   }
   /**
    * Called after the selection has been applied.
    * <p>This implementation does nothing.
    */
   protected void afterSelectionChange(NodeList deselected, EditableValue ve) {
   }
}
