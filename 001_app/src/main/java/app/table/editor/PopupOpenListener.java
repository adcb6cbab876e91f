/*
 * On an action, copies the editor's current color into the popup, then shows the menu just below
 * the editor's button with the left edges aligned.
 */
package app.table.editor;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PopupOpenListener implements ActionListener {
  private final ColorPopupMenu popup;
  private final ColorItemEditor editor;

  PopupOpenListener(ColorItemEditor editor, ColorPopupMenu popup) {
    this.editor = editor;
    this.popup = popup;
  }

  public void actionPerformed(ActionEvent event) {
    this.popup.setColor((Color)this.editor.getValue());
    this.popup.getPopupMenu().show(ColorItemEditor.buttonOf(this.editor), 0, ColorItemEditor.buttonOf(this.editor).getHeight());
  }
}
