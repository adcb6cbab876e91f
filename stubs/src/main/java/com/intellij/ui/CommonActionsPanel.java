// Stand-in for the host platform: the button row of a toolbar decorator.
package com.intellij.ui;

import javax.swing.JPanel;
import java.awt.FlowLayout;

public class CommonActionsPanel extends JPanel {
  public enum Buttons { ADD, REMOVE, EDIT, UP, DOWN }

  /** The shortcut of a decorator button: Alt+Insert to add, Alt+Delete to remove, Enter to edit, Alt+Up/Down to move. */
  public static com.intellij.openapi.actionSystem.ShortcutSet getCommonShortcut(Buttons button) {
    int key = switch (button) {
      case ADD -> java.awt.event.KeyEvent.VK_INSERT;
      case REMOVE -> java.awt.event.KeyEvent.VK_DELETE;
      case EDIT -> java.awt.event.KeyEvent.VK_ENTER;
      case UP -> java.awt.event.KeyEvent.VK_UP;
      case DOWN -> java.awt.event.KeyEvent.VK_DOWN;
    };
    int modifiers = button == Buttons.EDIT ? 0 : java.awt.event.InputEvent.ALT_DOWN_MASK;
    return new com.intellij.openapi.actionSystem.CustomShortcutSet(javax.swing.KeyStroke.getKeyStroke(key, modifiers));
  }

  public CommonActionsPanel() {
    super(new FlowLayout(FlowLayout.LEFT, 2, 0));
  }
}
