// Stand-in for the host platform.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;

/**
 * Performs an editor action (registered as editorActionHandler for the action id, wrapping the handler registered
 * before it).
 */
public abstract class EditorActionHandler {
  protected EditorActionHandler() {}

  protected void doExecute(Editor editor, Caret caret, DataContext dataContext) {}

  protected boolean isEnabledForCaret(Editor editor, Caret caret, DataContext dataContext) {
    return true;
  }

  public final boolean isEnabled(Editor editor, Caret caret, DataContext dataContext) {
    return isEnabledForCaret(editor, caret != null ? caret : editor.getCaretModel().getPrimaryCaret(), dataContext);
  }

  public final void execute(Editor editor, Caret caret, DataContext dataContext) {
    doExecute(editor, caret, dataContext);
  }
}
