package com.intellij.database.cli.argument;

import com.intellij.database.cli.CliContextDescriptor;
import com.intellij.database.cli.CliLexeme;
import com.intellij.database.psi.DbElement;
import com.intellij.openapi.util.TextRange;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An argument with a text value (a file, a database, tables). */
public interface StringCliArgument extends CliArgument {
  /** What is written before a value. */
  @NotNull String getPrefix();

  @NotNull Function<String, String> getQuoter();

  @NotNull Function<String, String> getUnquoter();

  @Nullable String getComponentValue(@NotNull String text, @NotNull CliLexeme current, @NotNull CliLexeme next, @NotNull CliContextDescriptor cd);

  @Nullable TextRange getComponentValueRange(@NotNull String text, @NotNull CliLexeme current, @NotNull CliLexeme next, @NotNull CliContextDescriptor cd);

  /** The values the selected database objects give the argument. */
  @NotNull List<String> getStringsFromElements(@NotNull Collection<DbElement> elements, @NotNull CliContextDescriptor cd);
}
