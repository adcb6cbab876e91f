package com.intellij.database.cli.argument;

import com.intellij.database.cli.CliContextDescriptor;
import com.intellij.database.cli.CliLexeme;
import com.intellij.database.cli.DbCliUtil;
import com.intellij.util.ArrayUtil;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class DefaultValueCliArgumentImpl extends CliArgumentImpl implements DefaultValueCliArgument {
  private final boolean myOnByDefault;

  public DefaultValueCliArgumentImpl(@NotNull Supplier<@Nls String> uiName, boolean onByDefault, String @NotNull ... options) {
    super(uiName, options);
    myOnByDefault = onByDefault;
  }

  @Override
  public boolean isOnByDefault() {
    return myOnByDefault;
  }

  @Override
  public @NotNull String getCommandLineArgument(@NotNull CliContextDescriptor cd) {
    return DbCliUtil.extractNonParameterizable(getArguments());
  }

  @Override
  public String toString() {
    return getUiName();
  }

  /** An option with one of its values ("--format=d"): the option written with another value is another argument of the group. */
  public static class Parameterized extends DefaultValueCliArgumentImpl {
    private final String myValue;

    public Parameterized(@NotNull Supplier<@Nls String> uiName, String @NotNull [] options, @NotNull String value) {
      super(uiName, false, options);
      myValue = value;
    }

    @Override
    public boolean isMyLexeme(@NotNull String text, @NotNull CliLexeme current, @NotNull CliLexeme next, @NotNull CliContextDescriptor cd) {
      return ArrayUtil.contains(current.getText(), myArgs) && DbCliUtil.cutParameter(text, current, next).startsWith(myValue);
    }

    @Override
    public @NotNull String getCommandLineArgument(@NotNull CliContextDescriptor cd) {
      return DbCliUtil.extractParameterizable(getArguments()) + myValue;
    }
  }
}
