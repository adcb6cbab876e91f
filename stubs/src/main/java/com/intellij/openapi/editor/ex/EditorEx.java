// Stand-in for the host platform.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;

public interface EditorEx extends Editor {
  boolean isOneLineMode();

  void setOneLineMode(boolean oneLineMode);

  void setHorizontalScrollbarVisible(boolean visible);

  void setVerticalScrollbarVisible(boolean visible);

  EditorHighlighter getHighlighter();

  void setHighlighter(EditorHighlighter highlighter);

  /** The text shown while the document is empty. */
  void setPlaceholder(CharSequence text);

  CharSequence getPlaceholder();
}
