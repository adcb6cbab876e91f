// Stand-in for the host platform: where the caret of a text editor is.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.LogicalPosition;

public final class TextEditorLocation {
  private final LogicalPosition myPosition;

  public TextEditorLocation(LogicalPosition position) {
    myPosition = position;
  }

  public LogicalPosition getPosition() {
    return myPosition;
  }
}
