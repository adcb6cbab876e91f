package com.intellij.database.cli.argument;

import com.intellij.database.cli.CliContextDescriptor;

import org.jetbrains.annotations.NotNull;

/** A switch of a tool, shown as a check box. */
public interface BooleanCliArgument extends DefaultValueCliArgument {
  /** What is written when the switch is turned off ("" writes nothing). */
  @NotNull String getTurnedOffArgument();

  /** The state when the text no longer has the switch. */
  boolean getStateForReset(@NotNull CliContextDescriptor cd);

  /** The state when the text has one of the switch's spellings. */
  boolean getCurrentState(@NotNull CliContextDescriptor cd);
}
