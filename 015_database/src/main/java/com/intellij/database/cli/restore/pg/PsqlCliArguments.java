/*
 * Defines the two psql restore arguments, a database name and a dump path, as shared constants.
 * DATABASE overrides the default lexeme handling so that a bare parameter binds to it unchanged.
 * PATH reuses the common file argument.
 */
package com.intellij.database.cli.restore.pg;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.cli.CliContextDescriptor;
import com.intellij.database.cli.CliLexeme;
import com.intellij.database.cli.argument.CommonPgArguments;
import com.intellij.database.cli.argument.StringCliArgument;
import com.intellij.database.cli.argument.StringCliArgumentImpl;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.DasUtil;
import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;

public final class PsqlCliArguments {

  /**
   * Offers database objects from the model as candidate values.
   */
  public static final StringCliArgument DATABASE =
    new StringCliArgumentImpl.ElementsStringArgument(
      DatabaseBundle.messagePointer("database.cli.integration.database"),
      DasUtil.byKind(ObjectKind.DATABASE)) {
      @Override
      public @NotNull String getComponentValue(@NotNull String raw,
                                               @NotNull CliLexeme current,
                                               @NotNull CliLexeme last,
                                               @NotNull CliContextDescriptor context) {
        // Takes the lexeme text as it stands and ignores the raw line and the previous lexeme.
        return current.getText();
      }

      @Override
      public @NotNull TextRange getComponentValueRange(@NotNull String raw,
                                                       @NotNull CliLexeme current,
                                                       @NotNull CliLexeme last,
                                                       @NotNull CliContextDescriptor context) {
        return current.asRange();
      }

      @Override
      public boolean isMyLexeme(@NotNull String raw,
                                @NotNull CliLexeme current,
                                @NotNull CliLexeme last,
                                @NotNull CliContextDescriptor context) {
        // Claims a parameter lexeme only while the context has not checked this argument out, so a
        // second bare parameter is not claimed once it is.
        return current.isParameter() &&
               !context.checkedOut(this);
      }

      @Override
      public boolean isAppendInTheEnd(@NotNull CliContextDescriptor context) {
        // Returns true for every context, so where the value goes never depends on the other
        // arguments.
        return true;
      }
    };
  /**
   * Reuses the shared FILE argument definition for the dump path and shows it under its own label.
   */
  public static final StringCliArgument PATH = new StringCliArgumentImpl.QuotedStringArgument(
    DatabaseBundle.messagePointer("database.cli.integration.path.to.dump"),
    CommonPgArguments.FILE
  );

  private PsqlCliArguments() {}
}
