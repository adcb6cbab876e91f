// Stand-in for the host platform.
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Disposer;

public final class EditorUtil {
  private EditorUtil() {}

  /** Disposes the disposable when the editor is released (at once if it already was). */
  public static void disposeWithEditor(Editor editor, Disposable disposable) {
    if (editor.isDisposed()) {
      Disposer.dispose(disposable);
      return;
    }
    Disposer.register((Disposable)editor, disposable);
  }

  /** The width of a space in the editor's plain font, in pixels. */
  public static int getPlainSpaceWidth(Editor editor) {
    java.awt.Font font = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 13);
    return (int)Math.ceil(font.getStringBounds(" ", new java.awt.font.FontRenderContext(null, true, true)).getWidth());
  }

  /** The editor of a text file editor, when it is one. */
  public static com.intellij.openapi.editor.ex.EditorEx getEditorEx(com.intellij.openapi.fileEditor.FileEditor fileEditor) {
    Editor editor = fileEditor instanceof com.intellij.openapi.fileEditor.TextEditor t ? t.getEditor() : null;
    return editor instanceof com.intellij.openapi.editor.ex.EditorEx ex ? ex : null;
  }

  /** Whether the caret has a selection and stands inside it (not at its ends). */
  public static boolean isCaretInsideSelection(com.intellij.openapi.editor.Caret caret) {
    return caret != null && caret.getSelectionStart() < caret.getSelectionEnd()
           && caret.getOffset() > caret.getSelectionStart() && caret.getOffset() < caret.getSelectionEnd();
  }

  /** Whether the editor edits a file (not a console's input, not a viewer). */
  public static boolean isRealFileEditor(Editor editor) {
    return editor != null && !editor.isViewer() && editor.getVirtualFile() != null;
  }

  /** The selection, or the caret position as an empty range. */
  public static com.intellij.openapi.util.TextRange getSelectionInAnyMode(Editor editor) {
    com.intellij.openapi.editor.SelectionModel s = editor.getSelectionModel();
    if (s.hasSelection()) return new com.intellij.openapi.util.TextRange(s.getSelectionStart(), s.getSelectionEnd());
    int offset = editor.getCaretModel().getOffset();
    return new com.intellij.openapi.util.TextRange(offset, offset);
  }

  public static boolean isPasswordEditor(Editor editor) {
    return false;
  }

  /** Whether the event is a context menu's whose editor has a selection that the caret (where the menu was asked for) is out of. */
  public static boolean contextMenuInvokedOutsideOfSelection(com.intellij.openapi.actionSystem.AnActionEvent e) {
    Editor editor = e.getData(com.intellij.openapi.actionSystem.CommonDataKeys.EDITOR);
    if (editor == null || !e.isFromContextMenu() || !editor.getSelectionModel().hasSelection()) return false;
    int offset = editor.getCaretModel().getOffset();
    return offset < editor.getSelectionModel().getSelectionStart() || offset > editor.getSelectionModel().getSelectionEnd();
  }
}
