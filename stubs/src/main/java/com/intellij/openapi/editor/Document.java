// Stand-in for the host platform.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.DocumentListener;

/** Editable text; every change is reported to its listeners and to the editor factory's multicaster. */
public interface Document {
  String getText();

  /** The text as it is now, not changed by later edits. */
  default CharSequence getImmutableCharSequence() {
    return getText();
  }

  int getTextLength();

  void insertString(int offset, CharSequence text);

  void deleteString(int startOffset, int endOffset);

  void replaceString(int startOffset, int endOffset, CharSequence text);

  void setText(CharSequence text);

  void addDocumentListener(DocumentListener listener);

  void addDocumentListener(DocumentListener listener, Disposable parentDisposable);

  void removeDocumentListener(DocumentListener listener);
}
