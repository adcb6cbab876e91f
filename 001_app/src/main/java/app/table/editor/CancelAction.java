package app.table.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The Cancel button and Escape key of a cell's editor dialog: editing the cell is cancelled.
 */
final class CancelAction implements ActionListener {
   private final ItemCellEditor editor;

   CancelAction(ItemCellEditor editor) {
      this.editor = editor;
   }

   public void actionPerformed(ActionEvent e) {
      editor.cancelCellEditing();
   }
}
