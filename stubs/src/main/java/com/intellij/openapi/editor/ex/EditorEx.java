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

  /** Tells the editor it sits in a dialog, whose Enter and Escape keys it leaves to the dialog. */
  void setEmbeddedIntoDialogWrapper(boolean b);

  javax.swing.JScrollPane getScrollPane();

  /** Sets the file the editor shows the document of. */
  void setFile(com.intellij.openapi.vfs.VirtualFile file);
}
