package com.intellij.database.cli.argument;

import com.intellij.database.cli.CliContextDescriptor;

import org.jetbrains.annotations.NotNull;

/** An argument that is chosen or not (a check box, an entry of a combo box), with its state when nothing is written. */
public interface DefaultValueCliArgument extends CliArgument {
  boolean isOnByDefault();

  /** What is written when the argument is chosen. */
  @NotNull String getCommandLineArgument(@NotNull CliContextDescriptor cd);
}
