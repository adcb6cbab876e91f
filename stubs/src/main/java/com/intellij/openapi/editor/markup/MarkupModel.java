// Stand-in for the host platform.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.colors.TextAttributesKey;

public interface MarkupModel {
  Document getDocument();

  RangeHighlighter addRangeHighlighter(TextAttributesKey textAttributesKey, int startOffset, int endOffset, int layer,
                                       HighlighterTargetArea targetArea);

  RangeHighlighter addRangeHighlighter(int startOffset, int endOffset, int layer, TextAttributes textAttributes,
                                       HighlighterTargetArea targetArea);

  RangeHighlighter[] getAllHighlighters();

  void removeHighlighter(RangeHighlighter highlighter);

  void removeAllHighlighters();
}
