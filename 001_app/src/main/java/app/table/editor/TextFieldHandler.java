/*
 * Commits text typed into a spinner editor's field through the editor's strategy, but only while
 * the guard reports itself active. Pressing Enter (key code 10) with no modifiers reads the
 * field's text and applies it. A permanent focus loss does the same and also resets the caret to
 * the start, unless the editor is in its selected state. All other focus, key and mouse callbacks
 * do nothing; SelectAllOnFocusHandler overrides two of them.
 */
package app.table.editor;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class TextFieldHandler extends GuardedListener implements FocusListener, KeyListener, MouseListener {
  private final IntSpinnerEditor editor;

  private TextFieldHandler(IntSpinnerEditor editor) {
    this.editor = editor;
  }

  public void focusLost(FocusEvent event) {
    // A temporary focus loss, such as a window deactivation, doesn't commit.
    if (this.isActive() && !this.editor.isSelectedState() && !event.isTemporary()) {
      IntSpinnerEditor.getStrategy(this.editor).applyValue(IntSpinnerEditor.getStrategy(this.editor).readTextValue(), (byte)1);
      IntSpinnerEditor.getTextField(this.editor).setCaretPosition(0);
    }

  }

  public void focusGained(FocusEvent event) {
  }

  public void keyPressed(KeyEvent event) {
    if (this.isActive() && 10 == event.getKeyCode() && 0 == event.getModifiers()) {
      IntSpinnerEditor.getStrategy(this.editor).applyValue(IntSpinnerEditor.getStrategy(this.editor).readTextValue(), (byte)1);
    }

  }

  public void keyReleased(KeyEvent event) {
  }

  public void keyTyped(KeyEvent event) {
  }

  public void mouseClicked(MouseEvent event) {
  }

  public void mouseEntered(MouseEvent event) {
  }

  public void mouseExited(MouseEvent event) {
  }

  public void mousePressed(MouseEvent event) {
  }

  public void mouseReleased(MouseEvent event) {
  }

  TextFieldHandler(IntSpinnerEditor editor, AccessMarker marker) {
    this(editor);
  }
}
