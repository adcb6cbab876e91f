// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

/** A fixed set of shortcuts. */
public final class CustomShortcutSet implements ShortcutSet {
  public static final CustomShortcutSet EMPTY = new CustomShortcutSet();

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

  public static CustomShortcutSet fromString(String... keyboardShortcuts) {
    java.util.List<Shortcut> list = new java.util.ArrayList<>();
    for (String s : keyboardShortcuts) {
      javax.swing.KeyStroke k = javax.swing.KeyStroke.getKeyStroke(s);
      if (k != null) list.add(new KeyboardShortcut(k, null));
    }
    return new CustomShortcutSet(list.toArray(new Shortcut[0]));
  }
}
