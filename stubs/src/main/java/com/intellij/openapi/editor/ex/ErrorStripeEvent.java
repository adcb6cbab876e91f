// Stand-in for the host platform.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.RangeHighlighter;

import java.awt.event.MouseEvent;
import java.util.EventObject;

public class ErrorStripeEvent extends EventObject {
  private final MouseEvent mouseEvent;
  private final RangeHighlighter highlighter;

  public ErrorStripeEvent(Editor editor, MouseEvent mouseEvent, RangeHighlighter highlighter) {
    super(editor);
    this.mouseEvent = mouseEvent;
    this.highlighter = highlighter;
  }

  public Editor getEditor() {
    return (Editor)getSource();
  }

  public MouseEvent getMouseEvent() {
    return mouseEvent;
  }

  public RangeHighlighter getHighlighter() {
    return highlighter;
  }
}
