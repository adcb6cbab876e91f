// Stand-in for the host platform.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;

/** Hears editors getting the keyboard focus. */
public interface FocusChangeListener {
  void focusGained(Editor editor);

  default void focusLost(Editor editor, java.awt.event.FocusEvent event) {}
}
