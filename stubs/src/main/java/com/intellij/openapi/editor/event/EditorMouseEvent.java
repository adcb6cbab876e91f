// Stand-in for the host platform: a mouse event in an editor.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;

import java.awt.event.MouseEvent;
import java.util.EventObject;

public class EditorMouseEvent extends EventObject {
  private final MouseEvent myMouseEvent;

  public EditorMouseEvent(Editor editor, MouseEvent mouseEvent) {
    super(editor);
    myMouseEvent = mouseEvent;
  }

  public Editor getEditor() {
    return (Editor)getSource();
  }

  public MouseEvent getMouseEvent() {
    return myMouseEvent;
  }

  public boolean isConsumed() {
    return myMouseEvent.isConsumed();
  }

  public void consume() {
    myMouseEvent.consume();
  }
}
