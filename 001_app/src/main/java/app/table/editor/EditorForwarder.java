package app.table.editor;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * Hands the events of the editor a dispatcher has chosen on to the dispatcher's own listeners.
 */
final class EditorForwarder implements CellEditorListener {
   private final TableEditorDispatcher dispatcher;

   EditorForwarder(TableEditorDispatcher dispatcher) {
      this.dispatcher = dispatcher;
   }

   public void editingStopped(ChangeEvent e) {
      TableEditorDispatcher.notifyStopped(dispatcher);
   }

   public void editingCanceled(ChangeEvent e) {
      TableEditorDispatcher.notifyCanceled(dispatcher);
   }
}
