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
}
