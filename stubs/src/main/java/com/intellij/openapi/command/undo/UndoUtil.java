// Stand-in for the host platform.
package com.intellij.openapi.command.undo;

import com.intellij.openapi.editor.Document;

/** Changes a document without an undo step (the stand-in keeps no undo history, so the change just runs). */
public final class UndoUtil {
  private UndoUtil() {
  }

  public static void disableUndoIn(Document document, Runnable runnable) {
    runnable.run();
  }
}
