package com.intellij.database.cli;

import com.intellij.database.cli.lexer.DbCliTokenType;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/** One lexeme of a command line: its text, kind and place in the text (-1 for one the code made). */
public final class CliLexeme implements Comparable<CliLexeme> {
  private final String myText;
  private final IElementType myType;
  private final int myStart;
  private final int myEnd;

  public CliLexeme(@NotNull String text, @NotNull IElementType type, int start, int end) {
    myText = text;
    myType = type;
    myStart = start;
    myEnd = end;
  }

  public @NotNull String getText() {
    return myText;
  }

  public @NotNull IElementType getType() {
    return myType;
  }

  public int getStart() {
    return myStart;
  }

  public int getEnd() {
    return myEnd;
  }

  public @NotNull TextRange asRange() {
    return new TextRange(myStart, myEnd);
  }

  /** An option, or a redirection, which takes the text after it. */
  public boolean isArgument() {
    return myType == DbCliTokenType.LONG_PARAMETER || myType == DbCliTokenType.SHORT_PARAMETER || myType == DbCliTokenType.REDIRECT;
  }

  /** A word that is no option: a value, a name, a file. */
  public boolean isParameter() {
    return myType == DbCliTokenType.PARAMETER || myType == DbCliTokenType.VALUE;
  }

  public boolean isWhitespace() {
    return myType == DbCliTokenType.WHITESPACE;
  }

  public boolean isBad() {
    return myType == DbCliTokenType.BAD;
  }

  public boolean isWhitespaceOrBad() {
    return isWhitespace() || isBad();
  }

  /** The same lexeme with its line continuations (a backslash ending a line) as plain blanks. */
  public @NotNull CliLexeme convertLineWrapToWhitespace() {
    if (!isWhitespace() || myText.indexOf('\\') < 0) return this;
    return new CliLexeme(myText.replaceAll("\\\\\r?\n", " "), myType, myStart, myEnd);
  }

  @Override
  public int compareTo(@NotNull CliLexeme o) {
    return Integer.compare(myStart, o.myStart);
  }

  @Override
  public String toString() {
    return myType + "(" + myText + ")";
  }
}
