// Stand-in for the host platform.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.EditorEventMulticaster;

public interface EditorEventMulticasterEx extends EditorEventMulticaster {
  void addFocusChangeListener(FocusChangeListener listener, Disposable parentDisposable);

  void addCaretListener(com.intellij.openapi.editor.event.CaretListener listener, Disposable parentDisposable);

  void addSelectionListener(com.intellij.openapi.editor.event.SelectionListener listener, Disposable parentDisposable);

  void addErrorStripeListener(ErrorStripeListener listener, Disposable parentDisposable);
}
