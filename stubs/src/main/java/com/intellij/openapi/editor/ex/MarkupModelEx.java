// Stand-in for the host platform.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.MarkupModel;

import java.util.function.Consumer;

public interface MarkupModelEx extends MarkupModel {
  RangeHighlighterEx addRangeHighlighterAndChangeAttributes(TextAttributesKey textAttributesKey, int startOffset, int endOffset,
                                                            int layer, HighlighterTargetArea targetArea, boolean isPersistent,
                                                            Consumer<? super RangeHighlighterEx> changeAttributesAction);

  /** Hears highlighters added and removed until the disposable is disposed. */
  default void addMarkupModelListener(com.intellij.openapi.Disposable parentDisposable, com.intellij.openapi.editor.impl.event.MarkupModelListener listener) {
  }
}
