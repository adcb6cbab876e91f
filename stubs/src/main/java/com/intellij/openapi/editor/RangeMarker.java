// Stand-in for the host platform.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.Segment;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;

/** A range of a document that follows the document's edits. */
public interface RangeMarker extends UserDataHolder, Segment {
  Document getDocument();

  boolean isValid();

  default TextRange getTextRange() {
    return isValid() ? new TextRange(getStartOffset(), getEndOffset()) : null;
  }

  void dispose();
}
