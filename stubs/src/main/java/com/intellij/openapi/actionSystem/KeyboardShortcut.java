// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

/** One or two keystrokes. */
public final class KeyboardShortcut extends Shortcut {
  private final KeyStroke first;
  private final KeyStroke second;

  public KeyboardShortcut(KeyStroke first, KeyStroke second) {
    this.first = first;
    this.second = second;
  }

  public KeyStroke getFirstKeyStroke() {
    return first;
  }

  public KeyStroke getSecondKeyStroke() {
    return second;
  }
}
