package app.table.editor;

import javax.swing.JDialog;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * Closes a cell's editor dialog once editing the cell stops or is cancelled, and stops listening.
 */
final class DialogCloser implements CellEditorListener {
   private final JDialog dialog;

   DialogCloser(JDialog dialog) {
      this.dialog = dialog;
   }

   public void editingStopped(ChangeEvent e) {
      close(e);
   }

   public void editingCanceled(ChangeEvent e) {
      close(e);
   }

   private void close(ChangeEvent e) {
      ((ItemCellEditor) e.getSource()).removeCellEditorListener(this);
      dialog.dispose();
   }
}
