// Stand-in for the host platform.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.wm.ToolWindow;

/** A tool window with the host's extra settings. */
public interface ToolWindowEx extends ToolWindow {
  default void stretchWidth(int value) {
  }

  default void stretchHeight(int value) {
  }
}
