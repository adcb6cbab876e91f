package com.intellij.database.cli.argument;

import com.intellij.database.cli.CliContextDescriptor;
import com.intellij.database.cli.CliLexeme;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/** One argument of a command-line tool, as the tool's dialog shows and edits it: its name and the spellings of its option. */
public interface CliArgument {
  @Nls @NotNull String getUiName();

  /** Whether the lexeme (followed by next in the text) is this argument. */
  boolean isMyLexeme(@NotNull String text, @NotNull CliLexeme current, @NotNull CliLexeme next, @NotNull CliContextDescriptor cd);

  String @NotNull [] getArguments();

  /** Whether the argument, when written, goes after all the others (rather than where it stood). */
  default boolean isAppendInTheEnd(@NotNull CliContextDescriptor cd) {
    return false;
  }
}
