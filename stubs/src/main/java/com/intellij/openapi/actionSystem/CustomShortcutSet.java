// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

/** A fixed set of shortcuts. */
public final class CustomShortcutSet implements ShortcutSet {
  private final Shortcut[] shortcuts;

  public CustomShortcutSet(Shortcut... shortcuts) {
    this.shortcuts = shortcuts.clone();
  }

  public CustomShortcutSet(KeyStroke keyStroke) {
    this(new KeyboardShortcut(keyStroke, null));
  }

  @Override
  public Shortcut[] getShortcuts() {
    return shortcuts.clone();
  }
}
