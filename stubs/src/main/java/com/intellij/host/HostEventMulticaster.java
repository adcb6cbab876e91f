// Stand-in for the host platform.
package com.intellij.host;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.event.EditorEventMulticaster;
import com.intellij.openapi.util.Disposer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The listeners that hear every document's changes. */
public final class HostEventMulticaster implements com.intellij.openapi.editor.ex.EditorEventMulticasterEx {
  private final List<DocumentListener> listeners = new CopyOnWriteArrayList<>();
  private final List<com.intellij.openapi.editor.ex.FocusChangeListener> focusListeners = new CopyOnWriteArrayList<>();

  @Override
  public void addFocusChangeListener(com.intellij.openapi.editor.ex.FocusChangeListener listener, Disposable parentDisposable) {
    focusListeners.add(listener);
    Disposer.register(parentDisposable, () -> focusListeners.remove(listener));
  }

  /** Tells the focus listeners that the editor got the focus. */
  public void fireFocusGained(com.intellij.openapi.editor.Editor editor) {
    for (com.intellij.openapi.editor.ex.FocusChangeListener l : focusListeners) l.focusGained(editor);
  }

  private final List<com.intellij.openapi.editor.event.CaretListener> caretListeners = new CopyOnWriteArrayList<>();
  private final List<com.intellij.openapi.editor.event.SelectionListener> selectionListeners = new CopyOnWriteArrayList<>();
  private final List<com.intellij.openapi.editor.ex.ErrorStripeListener> errorStripeListeners = new CopyOnWriteArrayList<>();

  @Override
  public void addCaretListener(com.intellij.openapi.editor.event.CaretListener listener, Disposable parentDisposable) {
    caretListeners.add(listener);
    Disposer.register(parentDisposable, () -> caretListeners.remove(listener));
  }

  @Override
  public void addSelectionListener(com.intellij.openapi.editor.event.SelectionListener listener, Disposable parentDisposable) {
    selectionListeners.add(listener);
    Disposer.register(parentDisposable, () -> selectionListeners.remove(listener));
  }

  @Override
  public void addErrorStripeListener(com.intellij.openapi.editor.ex.ErrorStripeListener listener, Disposable parentDisposable) {
    errorStripeListeners.add(listener);
    Disposer.register(parentDisposable, () -> errorStripeListeners.remove(listener));
  }

  public List<com.intellij.openapi.editor.event.CaretListener> caretListeners() {
    return caretListeners;
  }

  public List<DocumentListener> documentListeners() {
    return listeners;
  }

  @Override
  public void addDocumentListener(DocumentListener listener) {
    listeners.add(listener);
  }

  @Override
  public void addDocumentListener(DocumentListener listener, Disposable parentDisposable) {
    listeners.add(listener);
    Disposer.register(parentDisposable, () -> listeners.remove(listener));
  }

  @Override
  public void removeDocumentListener(DocumentListener listener) {
    listeners.remove(listener);
  }
}
