// Stand-in for the host platform.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;

import java.util.EventObject;

public class SelectionEvent extends EventObject {
  private final TextRange newRange;

  public SelectionEvent(Editor editor, TextRange newRange) {
    super(editor);
    this.newRange = newRange;
  }

  public Editor getEditor() {
    return (Editor)getSource();
  }

  public TextRange getNewRange() {
    return newRange;
  }
}
