// Stand-in for the host platform.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.editor.ex.RangeHighlighterEx;

public final class BackgroundUpdateHighlightersUtil {
  private BackgroundUpdateHighlightersUtil() {}

  /** Makes the highlighter show the info, and the info know its highlighter. */
  public static void associateInfoAndHighlighter(HighlightInfo info, RangeHighlighterEx highlighter) {
    info.setHighlighter(highlighter);
    highlighter.setErrorStripeTooltip(info);
  }
}
