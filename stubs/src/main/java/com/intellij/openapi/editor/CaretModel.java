// Stand-in for the host platform.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.CaretListener;

import java.util.List;

public interface CaretModel {
  int getOffset();

  void moveToOffset(int offset);

  LogicalPosition getLogicalPosition();

  Caret getPrimaryCaret();

  Caret getCurrentCaret();

  List<Caret> getAllCarets();

  void addCaretListener(CaretListener listener);

  void addCaretListener(CaretListener listener, Disposable parentDisposable);

  void removeCaretListener(CaretListener listener);
}
