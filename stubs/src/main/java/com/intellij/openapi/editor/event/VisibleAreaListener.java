// Stand-in for the host platform: told when an editor's visible area moves.
package com.intellij.openapi.editor.event;

import org.jetbrains.annotations.NotNull;

import java.util.EventListener;

public interface VisibleAreaListener extends EventListener {
  void visibleAreaChanged(@NotNull VisibleAreaEvent e);
}
