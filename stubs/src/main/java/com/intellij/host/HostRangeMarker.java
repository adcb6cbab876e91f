// Stand-in for the host platform.
package com.intellij.host;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.UserDataHolderBase;

/** A range of a document: it moves with the edits before it, grows or shrinks with those inside it, and is gone when it is all deleted. */
public final class HostRangeMarker extends UserDataHolderBase implements RangeMarker, DocumentListener {
  private final Document document;
  private volatile int startOffset;
  private volatile int endOffset;
  private volatile boolean valid = true;

  public HostRangeMarker(Document document, int startOffset, int endOffset) {
    this.document = document;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    document.addDocumentListener(this);
  }

  @Override
  public void documentChanged(DocumentEvent event) {
    int offset = event.getOffset(), oldLength = event.getOldLength(), newLength = event.getNewFragment().length();
    int delta = newLength - oldLength;
    if (offset + oldLength <= startOffset) {
      startOffset += delta;
      endOffset += delta;
    }
    else if (offset < endOffset) {
      if (offset <= startOffset && offset + oldLength >= endOffset && startOffset < endOffset) {
        dispose();
        return;
      }
      if (offset < startOffset) startOffset = offset;
      // an edit over the end keeps the range's text before it, and the new text
      endOffset = Math.max(startOffset, Math.max(offset + newLength, endOffset + delta));
    }
  }

  @Override
  public Document getDocument() {
    return document;
  }

  @Override
  public int getStartOffset() {
    return startOffset;
  }

  @Override
  public int getEndOffset() {
    return endOffset;
  }

  @Override
  public boolean isValid() {
    return valid;
  }

  @Override
  public void dispose() {
    if (!valid) return;
    valid = false;
    document.removeDocumentListener(this);
  }
}
