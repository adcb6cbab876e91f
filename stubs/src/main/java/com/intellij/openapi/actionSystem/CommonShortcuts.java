// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import javax.swing.KeyStroke;

/** The usual shortcuts of list and tree editors in dialogs. */
public final class CommonShortcuts {
  private CommonShortcuts() {}

  /** Add a new item: Alt+Insert. */
  public static ShortcutSet getNewForDialogs() {
    return new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.ALT_DOWN_MASK));
  }

  /** Copy the selected item: Ctrl+D. */
  public static ShortcutSet getDuplicate() {
    return new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK));
  }

  public static final ShortcutSet ENTER = new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
  public static final ShortcutSet ESCAPE = new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
  public static final ShortcutSet INSERT = new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
  public static final ShortcutSet DOUBLE_CLICK_1 = new CustomShortcutSet();

  /** Delete the selected item: Delete (and Backspace on macOS). */
  public static ShortcutSet getDelete() {
    return new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
  }

  public static ShortcutSet getRename() {
    return new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_F6, InputEvent.SHIFT_DOWN_MASK));
  }

  public static ShortcutSet getEditSource() {
    return new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
  }

  /** Run again: Ctrl+F5. */
  public static ShortcutSet getRerun() {
    return new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_F5, InputEvent.CTRL_DOWN_MASK));
  }

  public static ShortcutSet getCopy() {
    return new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
  }

  public static ShortcutSet getPaste() {
    return new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));
  }
}
