/*
 * Whenever the editor's change event fires and the guarded listener reports itself active, the
 * spinner strategy's current number is passed back through its applyValue.
 */
package app.table.editor;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ChangeHandler extends GuardedListener implements ChangeListener {
  private final IntSpinnerEditor editor;

  private ChangeHandler(IntSpinnerEditor editor) {
    this.editor = editor;
  }

  public void stateChanged(ChangeEvent event) {
    if (this.isActive()) {
      IntSpinnerEditor.getStrategy(this.editor).applyValue(IntSpinnerEditor.getStrategy(this.editor).getNumber(), (byte)0);
    }

  }

  ChangeHandler(IntSpinnerEditor editor, AccessMarker marker) {
    this(editor);
  }
}
