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

  private CharSequence myText = "";

  public void setText(CharSequence text) {
    myText = text;
  }

  /** The tokens of the text from the one at that offset, each with the scheme's attributes of its highlights laid over each other. */
  public com.intellij.openapi.editor.highlighter.HighlighterIterator createIterator(int startOffset) {
    java.util.List<int[]> ranges = new java.util.ArrayList<>();
    java.util.List<com.intellij.openapi.editor.markup.TextAttributes> attributes = new java.util.ArrayList<>();
    com.intellij.lexer.Lexer lexer = myHighlighter == null ? null : myHighlighter.getHighlightingLexer();
    if (lexer != null) {
      lexer.start(myText, 0, myText.length(), 0);
      for (; lexer.getTokenType() != null; lexer.advance()) {
        if (lexer.getTokenEnd() <= startOffset) continue;
        com.intellij.openapi.editor.markup.TextAttributes merged = new com.intellij.openapi.editor.markup.TextAttributes();
        for (com.intellij.openapi.editor.colors.TextAttributesKey key : myHighlighter.getTokenHighlights(lexer.getTokenType())) {
          com.intellij.openapi.editor.markup.TextAttributes a = myScheme == null ? null : myScheme.getAttributes(key);
          if (a != null) merged = com.intellij.openapi.editor.markup.TextAttributes.merge(merged, a);
        }
        ranges.add(new int[]{lexer.getTokenStart(), lexer.getTokenEnd()});
        attributes.add(merged);
      }
    }
    return new com.intellij.openapi.editor.highlighter.HighlighterIterator() {
      private int myIndex;

      @Override
      public com.intellij.openapi.editor.markup.TextAttributes getTextAttributes() {
        return attributes.get(myIndex);
      }

      @Override
      public int getStart() {
        return ranges.get(myIndex)[0];
      }

      @Override
      public int getEnd() {
        return ranges.get(myIndex)[1];
      }

      @Override
      public void advance() {
        myIndex++;
      }

      @Override
      public boolean atEnd() {
        return myIndex >= ranges.size();
      }
    };
  }

  public SyntaxHighlighter getSyntaxHighlighter() {
    return myHighlighter;
  }

  public EditorColorsScheme getScheme() {
    return myScheme;
  }
}
