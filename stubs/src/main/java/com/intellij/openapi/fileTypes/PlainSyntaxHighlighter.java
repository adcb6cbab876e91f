// Stand-in for the host platform.
package com.intellij.openapi.fileTypes;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.tree.IElementType;

/** The highlighting of plain text: the whole text is one token with no attributes. */
public class PlainSyntaxHighlighter implements SyntaxHighlighter {
  private static final IElementType TEXT = new IElementType("TEXT", PlainTextLanguage.INSTANCE);

  @Override
  public Lexer getHighlightingLexer() {
    return new Lexer() {
      private CharSequence buffer = "";
      private int start;
      private int end;
      private int bufferEnd;

      @Override
      public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
        this.buffer = buffer;
        start = startOffset;
        end = endOffset;
        bufferEnd = endOffset;
      }

      @Override
      public int getState() {
        return 0;
      }

      @Override
      public IElementType getTokenType() {
        return start < end ? TEXT : null;
      }

      @Override
      public int getTokenStart() {
        return start;
      }

      @Override
      public int getTokenEnd() {
        return end;
      }

      @Override
      public void advance() {
        start = end;
      }

      @Override
      public CharSequence getBufferSequence() {
        return buffer;
      }

      @Override
      public int getBufferEnd() {
        return bufferEnd;
      }
    };
  }

  @Override
  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    return new TextAttributesKey[0];
  }
}
