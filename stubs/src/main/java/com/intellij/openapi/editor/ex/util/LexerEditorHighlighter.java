// Stand-in for the host platform: an editor highlighter made from a syntax highlighter's lexer.
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;

public class LexerEditorHighlighter implements com.intellij.openapi.editor.highlighter.EditorHighlighter {
  private final SyntaxHighlighter myHighlighter;
  private final EditorColorsScheme myScheme;

  public LexerEditorHighlighter(SyntaxHighlighter highlighter, EditorColorsScheme scheme) {
    myHighlighter = highlighter;
    myScheme = scheme;
  }

  public SyntaxHighlighter getSyntaxHighlighter() {
    return myHighlighter;
  }

  public EditorColorsScheme getScheme() {
    return myScheme;
  }
}
