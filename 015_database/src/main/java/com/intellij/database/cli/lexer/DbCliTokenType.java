package com.intellij.database.cli.lexer;

import com.intellij.psi.tree.IElementType;

/** The kinds of lexemes of a command line a command-line tool takes (the executable, its options and their values). */
public final class DbCliTokenType {
  private DbCliTokenType() {
  }

  /** A run of blanks, line breaks included (and a backslash that continues a line). */
  public static final IElementType WHITESPACE = new IElementType("CLI_WHITESPACE", null);
  /** A long option, "--name", or "--name=" when its value follows the equals sign. */
  public static final IElementType LONG_PARAMETER = new IElementType("CLI_LONG_PARAMETER", null);
  /** A short option, "-x"; what follows it with no blank is a {@link #VALUE}. */
  public static final IElementType SHORT_PARAMETER = new IElementType("CLI_SHORT_PARAMETER", null);
  /** A redirection of the tool's input or output, "<" or ">". */
  public static final IElementType REDIRECT = new IElementType("CLI_REDIRECT", null);
  /** The value written right after an option ("--file=VALUE", "-pVALUE"). */
  public static final IElementType VALUE = new IElementType("CLI_VALUE", null);
  /** A word of its own (the executable, a database name, a file): quoted parts and escaped blanks belong to it. */
  public static final IElementType PARAMETER = new IElementType("CLI_PARAMETER", null);
  /** A character that starts no word (a separator such as a comma), or a separator made by the code. */
  public static final IElementType BAD = new IElementType("CLI_BAD", null);
  /** A lexeme the code made for an argument it adds: it has no place in the text that was read. */
  public static final IElementType SYNTHETIC = new IElementType("CLI_SYNTHETIC", null);
}
