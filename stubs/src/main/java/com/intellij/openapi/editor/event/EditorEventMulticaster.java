// Stand-in for the host platform.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.Disposable;

/** Listeners that hear the changes of every document. */
public interface EditorEventMulticaster {
  void addDocumentListener(DocumentListener listener);

  void addDocumentListener(DocumentListener listener, Disposable parentDisposable);

  void removeDocumentListener(DocumentListener listener);

  /** Hears the caret moves of every editor until the disposable goes. */
  void addCaretListener(CaretListener listener, com.intellij.openapi.Disposable parentDisposable);
}
