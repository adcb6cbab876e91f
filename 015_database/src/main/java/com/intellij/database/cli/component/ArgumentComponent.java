package com.intellij.database.cli.component;

import com.intellij.database.cli.CliComponent;
import com.intellij.database.cli.CliContextDescriptor;
import com.intellij.database.cli.CliLexeme;
import com.intellij.database.cli.argument.CliArgument;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A component of the tool's dialog that edits one argument, labelled with its name. */
public abstract class ArgumentComponent<T extends CliArgument> extends CliComponent {
  private final T myArgument;

  protected ArgumentComponent(@NotNull T argument) {
    myArgument = argument;
  }

  @Override
  public @NotNull T getArgument() {
    return myArgument;
  }

  @Override
  public @Nullable String getLabel() {
    return myArgument.getUiName();
  }

  @Override
  public @NotNull String getName() {
    return myArgument.getUiName();
  }

  @Override
  public boolean isMyLexeme(@NotNull String text, @NotNull CliLexeme current, @NotNull CliLexeme next, @NotNull CliContextDescriptor cd) {
    return myArgument.isMyLexeme(text, current, next, cd);
  }
}
