// Stand-in for the host platform.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;

/** An element drawn inside an editor's text: inline before an offset or after the end of its line. */
public interface Inlay<T extends EditorCustomElementRenderer> extends Disposable, UserDataHolder {
  enum Placement { INLINE, AFTER_LINE_END }

  Editor getEditor();

  T getRenderer();

  int getOffset();

  Placement getPlacement();

  boolean isValid();

  void update();
}
