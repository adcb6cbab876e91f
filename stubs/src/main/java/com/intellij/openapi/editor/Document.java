// Stand-in for the host platform.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.DocumentListener;

/** Editable text; every change is reported to its listeners and to the editor factory's multicaster. */
public interface Document {
  String getText();

  default CharSequence getCharsSequence() {
    return getText();
  }

  /** The text as it is now, not changed by later edits. */
  default CharSequence getImmutableCharSequence() {
    return getText();
  }

  int getTextLength();

  /** The 0-based line of an offset. */
  default int getLineNumber(int offset) {
    String text = getText();
    int line = 0;
    for (int i = 0; i < offset && i < text.length(); i++) if (text.charAt(i) == '\n') line++;
    return line;
  }

  /** The offset of the line's end (before its line break). */
  default int getLineEndOffset(int line) {
    String text = getText();
    int end = text.indexOf('\n', getLineStartOffset(line));
    return end < 0 ? text.length() : end;
  }

  default int getLineStartOffset(int line) {
    String text = getText();
    int offset = 0;
    for (int l = 0; l < line; l++) {
      int nl = text.indexOf('\n', offset);
      if (nl < 0) throw new IndexOutOfBoundsException("line " + line);
      offset = nl + 1;
    }
    return offset;
  }

  void insertString(int offset, CharSequence text);

  void deleteString(int startOffset, int endOffset);

  void replaceString(int startOffset, int endOffset, CharSequence text);

  void setText(CharSequence text);

  /** A read-only document is shown, not typed in (its editors refuse typing). */
  void setReadOnly(boolean readOnly);

  boolean isWritable();

  void addDocumentListener(DocumentListener listener);

  /** A range of the document that follows its edits. */
  default RangeMarker createRangeMarker(int startOffset, int endOffset) {
    return new com.intellij.host.HostRangeMarker(this, startOffset, endOffset);
  }

  default RangeMarker createRangeMarker(com.intellij.openapi.util.TextRange range) {
    return createRangeMarker(range.getStartOffset(), range.getEndOffset());
  }

  void addDocumentListener(DocumentListener listener, Disposable parentDisposable);

  void removeDocumentListener(DocumentListener listener);

  default int getLineCount() {
    String text = getText();
    int n = 1;
    for (int i = 0; i < text.length(); i++) if (text.charAt(i) == '\n') n++;
    return n;
  }

  /** Changes with every change of the text; -1 where it is not kept. */
  default long getModificationStamp() {
    return -1;
  }
}
