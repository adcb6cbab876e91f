// Stand-in for the host platform: hears highlighters added to and removed from a markup model.
package com.intellij.openapi.editor.impl.event;

import com.intellij.openapi.editor.ex.RangeHighlighterEx;

import java.util.EventListener;

public interface MarkupModelListener extends EventListener {
  default void afterAdded(RangeHighlighterEx highlighter) {}

  default void beforeRemoved(RangeHighlighterEx highlighter) {}

  default void afterRemoved(RangeHighlighterEx highlighter) {}

  default void attributesChanged(RangeHighlighterEx highlighter, boolean renderersChanged, boolean fontStyleChanged) {}
}
