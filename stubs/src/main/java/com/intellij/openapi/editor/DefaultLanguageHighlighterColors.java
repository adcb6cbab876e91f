// Stand-in for the host platform.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.TextAttributesKey;

/** The text attributes keys languages share. */
public final class DefaultLanguageHighlighterColors {
  public static final TextAttributesKey KEYWORD = TextAttributesKey.createTextAttributesKey("DEFAULT_KEYWORD");
  public static final TextAttributesKey LINE_COMMENT = TextAttributesKey.createTextAttributesKey("DEFAULT_LINE_COMMENT");

  private DefaultLanguageHighlighterColors() {
  }
}
