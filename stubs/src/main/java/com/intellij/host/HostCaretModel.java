// Stand-in for the host platform.
package com.intellij.host;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.event.CaretEvent;
import com.intellij.openapi.editor.event.CaretListener;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.TextRange;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** One caret (with its selection); each move goes to its listeners and to the editor factory's multicaster. */
public final class HostCaretModel implements CaretModel, Caret {
  private final Editor editor;
  private final List<CaretListener> listeners = new CopyOnWriteArrayList<>();
  private volatile int offset;
  private volatile TextRange selection;

  public HostCaretModel(Editor editor) {
    this.editor = editor;
    editor.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void documentChanged(DocumentEvent event) {
        int o = offset;
        if (o > event.getOffset()) offset = Math.max(event.getOffset(), o + event.getNewLength() - event.getOldLength());
        offset = Math.min(offset, editor.getDocument().getTextLength());
        selection = null;
      }
    });
  }

  @Override
  public Editor getEditor() {
    return editor;
  }

  @Override
  public int getOffset() {
    return offset;
  }

  @Override
  public void moveToOffset(int newOffset) {
    int clamped = Math.max(0, Math.min(newOffset, editor.getDocument().getTextLength()));
    LogicalPosition old = getLogicalPosition();
    offset = clamped;
    selection = null;
    LogicalPosition now = getLogicalPosition();
    if (old.equals(now)) return;
    CaretEvent event = new CaretEvent(this, old, now);
    List<CaretListener> all = new ArrayList<>(listeners);
    all.addAll(((HostEventMulticaster)EditorFactory.getInstance().getEventMulticaster()).caretListeners());
    for (CaretListener l : all) l.caretPositionChanged(event);
  }

  /** Selects the range and puts the caret at its end. */
  public void setSelection(int start, int end) {
    moveToOffset(end);
    selection = new TextRange(start, end);
  }

  @Override
  public LogicalPosition getLogicalPosition() {
    String text = editor.getDocument().getText();
    int o = Math.min(offset, text.length());
    int line = 0, lineStart = 0;
    for (int i = 0; i < o; i++) {
      if (text.charAt(i) == '\n') {
        line++;
        lineStart = i + 1;
      }
    }
    return new LogicalPosition(line, o - lineStart);
  }

  @Override
  public TextRange getSelectionRange() {
    TextRange s = selection;
    return s != null ? s : new TextRange(offset, offset);
  }

  @Override
  public Caret getPrimaryCaret() {
    return this;
  }

  @Override
  public Caret getCurrentCaret() {
    return this;
  }

  @Override
  public List<Caret> getAllCarets() {
    return List.of(this);
  }

  @Override
  public void addCaretListener(CaretListener listener) {
    listeners.add(listener);
  }

  @Override
  public void addCaretListener(CaretListener listener, Disposable parentDisposable) {
    listeners.add(listener);
    Disposer.register(parentDisposable, () -> listeners.remove(listener));
  }

  @Override
  public void removeCaretListener(CaretListener listener) {
    listeners.remove(listener);
  }
}
