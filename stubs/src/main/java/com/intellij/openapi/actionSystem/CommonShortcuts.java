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
}
