// Stand-in for the host platform.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.TextRange;

public interface Caret {
  Editor getEditor();

  int getOffset();

  void moveToOffset(int offset);

  LogicalPosition getLogicalPosition();

  /** The selection of this caret; empty at the caret's offset when nothing is selected. */
  TextRange getSelectionRange();

  default int getSelectionStart() {
    return getSelectionRange().getStartOffset();
  }

  default int getSelectionEnd() {
    return getSelectionRange().getEndOffset();
  }
}
