/*
 * Selects all text in the spinner editor's field on focus gain, except after a mouse press.
 */
package app.table.editor;

import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

class SelectAllOnFocusHandler extends TextFieldHandler {
  private boolean skipSelectAll;
  private final IntSpinnerEditor editor;

  public SelectAllOnFocusHandler(IntSpinnerEditor editor) {
    super(editor, (AccessMarker)null);
    this.editor = editor;
    this.skipSelectAll = false;
  }

  public void focusGained(FocusEvent event) {
    if (!this.skipSelectAll) {
      IntSpinnerEditor.getTextField(this.editor).selectAll();
    }

    this.skipSelectAll = false;
  }

  public void mousePressed(MouseEvent event) {
    // The flag stays set until the next focus gain, even if the field already had focus when the
    // mouse was pressed.
    this.skipSelectAll = true;
  }
}
