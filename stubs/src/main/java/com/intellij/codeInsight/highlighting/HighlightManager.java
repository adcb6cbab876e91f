// Stand-in for the host platform: temporary highlighters added to an editor's markup.
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.HighlighterLayer;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.project.Project;

import java.util.Collection;

public final class HighlightManager {
  public static final int HIDE_BY_ESCAPE = 0x01;
  public static final int HIDE_BY_ANY_KEY = 0x02;
  private static final HighlightManager INSTANCE = new HighlightManager();

  public static HighlightManager getInstance(Project project) {
    return INSTANCE;
  }

  public void addRangeHighlight(Editor editor, int startOffset, int endOffset, TextAttributesKey key, boolean hideByTextChange,
                                Collection<? super RangeHighlighter> highlighters) {
    RangeHighlighter h = editor.getMarkupModel().addRangeHighlighter(key, startOffset, endOffset, HighlighterLayer.SELECTION - 1,
                                                                    HighlighterTargetArea.EXACT_RANGE);
    if (highlighters != null) highlighters.add(h);
  }

  public boolean removeSegmentHighlighter(Editor editor, RangeHighlighter highlighter) {
    editor.getMarkupModel().removeHighlighter(highlighter);
    return true;
  }
}
