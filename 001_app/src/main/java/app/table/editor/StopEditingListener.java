package app.table.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ends editing a file option's cell when Enter is pressed in its text field.
 */
final class StopEditingListener implements ActionListener {
   private final FileOptionCellEditor editor;

   StopEditingListener(FileOptionCellEditor editor) {
      this.editor = editor;
   }

   public void actionPerformed(ActionEvent e) {
      FileOptionCellEditor.stopEditingFor(editor);
   }
}
