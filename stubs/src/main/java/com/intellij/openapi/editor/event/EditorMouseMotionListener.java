// Stand-in for the host platform: hears the mouse move in an editor.
package com.intellij.openapi.editor.event;

import java.util.EventListener;

public interface EditorMouseMotionListener extends EventListener {
  default void mouseMoved(EditorMouseEvent e) {}

  default void mouseDragged(EditorMouseEvent e) {}
}
