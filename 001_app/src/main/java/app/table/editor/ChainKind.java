package app.table.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ends editing a file cell when Enter is pressed in its text field.
 */
final class ChainKind implements ActionListener {
   private final FileChooserCellEditor editor;

   ChainKind(FileChooserCellEditor editor) {
      this.editor = editor;
   }

   public void actionPerformed(ActionEvent e) {
      editor.stopCellEditing();
   }
}
