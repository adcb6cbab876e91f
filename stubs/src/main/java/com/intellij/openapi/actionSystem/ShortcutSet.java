// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

/** The shortcuts of an action. */
public interface ShortcutSet {
  Shortcut[] getShortcuts();
}
