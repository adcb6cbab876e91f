/*
 * Defines how a bcp command line is parsed into a source file, a target file and a table. The
 * table is the first parameter lexeme, unless that lexeme is a direction keyword, and its value is
 * that lexeme's own text. Each path argument is recognized by its direction keyword and takes its
 * value from the lexeme that follows. Table completion offers only DbTable elements and renders
 * them as separated qualified names.
 */
package com.intellij.database.cli.bcp;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.cli.CliContextDescriptor;
import com.intellij.database.cli.CliLexeme;
import com.intellij.database.cli.DbCliUtil;
import com.intellij.database.cli.argument.StringCliArgument;
import com.intellij.database.cli.argument.StringCliArgumentImpl;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbTable;
import com.intellij.database.util.DasUtil;
import com.intellij.openapi.util.TextRange;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import kotlin.collections.SetsKt;

import org.jetbrains.annotations.NotNull;

public final class MssqlBcpCliArguments {
  public static final StringCliArgument SOURCE_FILE = new MyPath(DatabaseBundle.messagePointer("database.cli.integration.bcp.source.file"), MssqlBcpArguments.SOURCE_FILE);
  public static final StringCliArgument TARGET_FILE = new MyPath(DatabaseBundle.messagePointer("database.cli.integration.bcp.target.file"), MssqlBcpArguments.TARGET_FILE);
  private static final Set<String> PATH_ARGS = SetsKt.setOf("in", "out", "queryout");
  /**
   * Offers completion candidates only for elements that pass the DasUtil.byClass(DbTable.class)
   * filter.
   */
  public static final StringCliArgument TABLE = new StringCliArgumentImpl.ElementsStringArgument(DatabaseBundle.messagePointer("database.cli.integration.table"), DasUtil.byClass(DbTable.class)) {
    @Override
    public boolean isMyLexeme(@NotNull String text, @NotNull CliLexeme current, @NotNull CliLexeme next, @NotNull CliContextDescriptor cd) {
      // This is an identity check against the first parameter. For "dbo.t out f.txt", "dbo.t"
      // matches. A first lexeme of "out" is rejected because it is a keyword.
      return ContainerUtil.getFirstItem(cd.getParameters()) == current && !PATH_ARGS.contains(current.getText());
    }

    @Override
    public @NotNull String getComponentValue(@NotNull String text, @NotNull CliLexeme current, @NotNull CliLexeme next, @NotNull CliContextDescriptor cd) {
      // The table name is positional, so its value is the current lexeme and not the next one,
      // unlike MyPath.
      return current.getText();
    }

    @Override
    public @NotNull TextRange getComponentValueRange(@NotNull String text, @NotNull CliLexeme current, @NotNull CliLexeme next, @NotNull CliContextDescriptor cd) {
      return current.asRange();
    }

    @Override
    public @NotNull List<String> getStringsFromElements(@NotNull Collection<DbElement> elements, @NotNull CliContextDescriptor cd) {
      // Each element becomes a separated name built by DbCliUtil from its qualified name, using
      // the inherited myCondition.
      return DbCliUtil.fromElementsFQNToSeparated(elements, myCondition);
    }
  };

  private MssqlBcpCliArguments() {
  }

  /**
   * Describes an argument made of a keyword followed by a quoted path.
   */
  private static class MyPath extends StringCliArgumentImpl.QuotedStringArgument {
    private MyPath(@NotNull Supplier<String> uiName, String @NotNull ...options) {
      super(uiName, options);
    }

    @Override
    public boolean isMyLexeme(@NotNull String text, @NotNull CliLexeme current, @NotNull CliLexeme next, @NotNull CliContextDescriptor cd) {
      // Every option must equal the lexeme after trimming. With the one-element arrays used here
      // this reduces to plain equality, so the lexeme "in" matches only SOURCE_FILE.
      return current.isParameter() &&
             ContainerUtil.all(myArgs, arg -> arg.trim().equals(current.getText()));
    }

    @Override
    public @NotNull String getComponentValue(@NotNull String text, @NotNull CliLexeme current, @NotNull CliLexeme next, @NotNull CliContextDescriptor cd) {
      // The value is the following lexeme, so "in data.txt" yields "data.txt".
      return next.getText();
    }

    @Override
    public @NotNull TextRange getComponentValueRange(@NotNull String text, @NotNull CliLexeme current, @NotNull CliLexeme next, @NotNull CliContextDescriptor cd) {
      return next.asRange();
    }

    @Override
    public @NotNull String getPrefix() {
      // Appends a space so that a path inserted after the prefix stays a separate lexeme.
      return super.getPrefix() + " ";
    }
  }
}
