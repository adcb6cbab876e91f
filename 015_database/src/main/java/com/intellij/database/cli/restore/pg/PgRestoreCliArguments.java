/*
 * Declares the pg_restore-specific arguments used by the restore dialog groups. DATABASE is tied
 * to the CommonPgArguments.DB_NAME option. PATH is the positional dump-file argument, read
 * straight from its own lexeme and placed last on the command line. AUTO is the first choice of
 * the format combo box.
 */
package com.intellij.database.cli.restore.pg;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.cli.CliContextDescriptor;
import com.intellij.database.cli.CliLexeme;
import com.intellij.database.cli.argument.CommonPgArguments;
import com.intellij.database.cli.argument.DefaultValueCliArgument;
import com.intellij.database.cli.argument.DefaultValueCliArgumentImpl;
import com.intellij.database.cli.argument.StringCliArgument;
import com.intellij.database.cli.argument.StringCliArgumentImpl;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.DasUtil;
import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;

public final class PgRestoreCliArguments {
  private PgRestoreCliArguments() {
  }

  public static final StringCliArgument DATABASE = new StringCliArgumentImpl.ElementsStringArgument(
    DatabaseBundle.messagePointer("database.cli.integration.database"),
    DasUtil.byKind(ObjectKind.DATABASE),
    CommonPgArguments.DB_NAME
  );

  /**
   * Unlike option arguments, the value is the current lexeme itself and not the one after it,
   * since a dump path has no flag in front of it.
   */
  public static final StringCliArgument PATH = new StringCliArgumentImpl.ElementsStringArgument(
    DatabaseBundle.messagePointer("database.cli.integration.path.to.dump"),
    DasUtil.byKind(ObjectKind.DATABASE)
  ) {
    // Always placing the path last keeps it consistent with the command rewriting in
    // PgRestoreConfiguration.MyBuilder, which moves the path to the end.
    @Override
    public boolean isAppendInTheEnd(@NotNull CliContextDescriptor cd) {
      return true;
    }

    @NotNull
    @Override
    public String getComponentValue(@NotNull String text,
                                    @NotNull CliLexeme current,
                                    @NotNull CliLexeme next,
                                    @NotNull CliContextDescriptor cd) {
      return current.getText();
    }

    @Override
    public @NotNull TextRange getComponentValueRange(@NotNull String text,
                                                     @NotNull CliLexeme current,
                                                     @NotNull CliLexeme next,
                                                     @NotNull CliContextDescriptor cd) {
      return current.asRange();
    }

    // Claims a positional parameter lexeme only while the context has not already checked out this
    // argument, so only one such lexeme becomes the path.
    @Override
    public boolean isMyLexeme(@NotNull String text, @NotNull CliLexeme current, @NotNull CliLexeme next, @NotNull CliContextDescriptor cd) {
      return current.isParameter() && !cd.checkedOut(this);
    }
  };

  public static final DefaultValueCliArgument AUTO = new DefaultValueCliArgumentImpl(
    DatabaseBundle.messagePointer("database.cli.integration.auto"),
    true
  );
}
