/*
 * Commits the editor's text field when an action fires.
 */
package app.table.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TextCommitListener
    implements ActionListener
{
  private final OptionTablePanel factory;

  private final TextItemCellEditor editor;

  TextCommitListener(TextItemCellEditor editor, OptionTablePanel factory) {
    this.editor = editor;
    this.factory = factory;
  }

  public void actionPerformed(ActionEvent actionevent) {
    final String s = TextItemCellEditor.getTextEditor(editor).getTextField().getText();
    // Text the editor's filter rejects is not stored and editing stays open. Accepted text becomes
    // the editor value, then editing stops.
    if (editor.passesFilter(s)) {
      editor.value = s;
      editor.stopCellEditing();
    }
  }
}
