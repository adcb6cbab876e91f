/*
 * Models an on/off command-line flag whose display name, default-on setting and option spellings
 * are passed straight to the parent class; its answers for the current and reset states ignore the
 * context.
 */
package com.intellij.database.cli.argument;

import com.intellij.database.cli.CliContextDescriptor;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public class BooleanCliArgumentImpl extends DefaultValueCliArgumentImpl implements BooleanCliArgument {
  public BooleanCliArgumentImpl(@NotNull Supplier<String> uiName, String @NotNull ... options) {
    // Without an explicit setting the flag starts off.
    this(uiName, false, options);
  }

  public BooleanCliArgumentImpl(@NotNull Supplier<String> uiName, boolean onByDefault, String @NotNull ... options) {
    super(uiName, onByDefault, options);
  }

  @Override
  public @NotNull String getTurnedOffArgument() {
    return "";
  }

  @Override
  public boolean getStateForReset(@NotNull CliContextDescriptor cd) {
    return false;
  }


  @Override
  public boolean getCurrentState(@NotNull CliContextDescriptor cd) {
    return true;
  }
}
