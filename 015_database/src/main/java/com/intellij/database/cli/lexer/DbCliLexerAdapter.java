package com.intellij.database.cli.lexer;

import com.intellij.lexer.Lexer;
import com.intellij.psi.tree.IElementType;

/** Splits a command line into {@link DbCliTokenType} lexemes, as a POSIX shell splits words (quotes and backslashes kept in the text). */
public class DbCliLexerAdapter extends Lexer {
  private static final String SEPARATORS = ",;|()[]{}";

  private CharSequence myBuffer = "";
  private int myEnd;
  private int myStart;
  private int myTokenEnd;
  private IElementType myType;
  /** The option just read takes the characters that follow it with no blank as its value. */
  private boolean myValueNext;

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    myTokenEnd = startOffset;
    myValueNext = false;
    advance();
  }

  @Override
  public int getState() {
    return 0;
  }

  @Override
  public IElementType getTokenType() {
    return myType;
  }

  @Override
  public int getTokenStart() {
    return myStart;
  }

  @Override
  public int getTokenEnd() {
    return myTokenEnd;
  }

  @Override
  public CharSequence getBufferSequence() {
    return myBuffer;
  }

  @Override
  public int getBufferEnd() {
    return myEnd;
  }

  @Override
  public void advance() {
    myStart = myTokenEnd;
    if (myStart >= myEnd) {
      myType = null;
      return;
    }
    char c = myBuffer.charAt(myStart);
    boolean valueNext = myValueNext;
    myValueNext = false;
    if (isBlank(myStart)) {
      int i = myStart;
      while (i < myEnd && isBlank(i)) i += myBuffer.charAt(i) == '\\' ? 2 : 1;
      set(DbCliTokenType.WHITESPACE, Math.min(i, myEnd));
    }
    else if (valueNext) {
      set(DbCliTokenType.VALUE, word(myStart));
    }
    else if (c == '<' || c == '>') {
      set(DbCliTokenType.REDIRECT, myStart + 1);
    }
    else if (SEPARATORS.indexOf(c) >= 0) {
      set(DbCliTokenType.BAD, myStart + 1);
    }
    else if (c == '-' && myStart + 1 < myEnd && myBuffer.charAt(myStart + 1) == '-') {
      int i = myStart + 2;
      while (i < myEnd && (Character.isLetterOrDigit(myBuffer.charAt(i)) || myBuffer.charAt(i) == '-' || myBuffer.charAt(i) == '_')) i++;
      if (i < myEnd && myBuffer.charAt(i) == '=') {
        i++;
        myValueNext = i < myEnd && !isBlank(i);
      }
      set(DbCliTokenType.LONG_PARAMETER, i);
    }
    else if (c == '-' && myStart + 1 < myEnd && Character.isLetterOrDigit(myBuffer.charAt(myStart + 1))) {
      int i = myStart + 2;
      myValueNext = i < myEnd && !isBlank(i);
      set(DbCliTokenType.SHORT_PARAMETER, i);
    }
    else {
      set(DbCliTokenType.PARAMETER, word(myStart));
    }
  }

  private void set(IElementType type, int end) {
    myType = type;
    myTokenEnd = end;
  }

  /** Where the word at i ends: at a blank outside quotes; a backslash takes the next character with it. */
  private int word(int i) {
    char quote = 0;
    while (i < myEnd) {
      char c = myBuffer.charAt(i);
      if (quote == 0 && isBlank(i)) break;
      if (c == '\\' && quote != '\'') {
        i += 2;
        continue;
      }
      if (quote == 0 && (c == '"' || c == '\'')) quote = c;
      else if (c == quote) quote = 0;
      i++;
    }
    return Math.min(i, myEnd);
  }

  private boolean isBlank(int i) {
    char c = myBuffer.charAt(i);
    if (c == '\\') return i + 1 < myEnd && (myBuffer.charAt(i + 1) == '\n' || myBuffer.charAt(i + 1) == '\r');
    return Character.isWhitespace(c);
  }
}
