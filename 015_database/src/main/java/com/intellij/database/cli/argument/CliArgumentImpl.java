/*
 * Represents a named command-line argument known by one or more option spellings, and claims a
 * lexeme whose text equals one of those spellings.
 */
package com.intellij.database.cli.argument;

import com.intellij.database.cli.CliContextDescriptor;
import com.intellij.database.cli.CliLexeme;
import com.intellij.util.ArrayUtil;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class CliArgumentImpl implements CliArgument {
  /**
   * The varargs array is stored by reference, not copied.
   */
  protected final String[] myArgs;

  private final Supplier<@Nls String> myName;

  public CliArgumentImpl(@NotNull Supplier<@Nls String> name, String @NotNull ... args) {
    myArgs = args;
    myName = name;
  }

  @Override
  public @NotNull String getUiName() {
    // The supplier is called on every request, so the name reflects its current value.
    String s = myName.get();
    return s;
  }

  @Override
  public boolean isMyLexeme(@NotNull String text, @NotNull CliLexeme current, @NotNull CliLexeme next, @NotNull CliContextDescriptor cd) {
    // Only the current lexeme's text is checked; the text parameter, the next lexeme and the
    // context are unused. Example: with options {"-F", "--format"}, a current lexeme "-F" matches.
    return ArrayUtil.contains(current.getText(), myArgs);
  }

  @Override
  public String @NotNull [] getArguments() {
    // Returns the stored array itself, so a caller that changes it changes this argument's
    // options.
    String[] myArgs = this.myArgs;
    return myArgs;
  }
}
