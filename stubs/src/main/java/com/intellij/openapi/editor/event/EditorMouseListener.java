// Stand-in for the host platform: hears mouse clicks in an editor.
package com.intellij.openapi.editor.event;

import java.util.EventListener;

public interface EditorMouseListener extends EventListener {
  default void mousePressed(EditorMouseEvent event) {}

  default void mouseClicked(EditorMouseEvent event) {}

  default void mouseReleased(EditorMouseEvent event) {}

  default void mouseEntered(EditorMouseEvent event) {}

  default void mouseExited(EditorMouseEvent event) {}
}
