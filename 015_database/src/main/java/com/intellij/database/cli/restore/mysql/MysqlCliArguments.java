/*
 * Defines the two argument descriptors that the restore argument groups use. DATABASE may appear
 * unnamed and is tied to namespace objects through DasUtil.byClass. PATH is a quoted string keyed
 * by DbCliUtil.INPUT. Its anonymous subclass forces it to the end of the command and puts a space
 * after its prefix.
 */
package com.intellij.database.cli.restore.mysql;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.cli.CliContextDescriptor;
import com.intellij.database.cli.DbCliUtil;
import com.intellij.database.cli.argument.StringCliArgument;
import com.intellij.database.cli.argument.StringCliArgumentImpl;
import com.intellij.database.psi.DbNamespaceImpl;
import com.intellij.database.util.DasUtil;

import org.jetbrains.annotations.NotNull;

public final class MysqlCliArguments {

  private MysqlCliArguments() { }

  public static final StringCliArgument DATABASE = new StringCliArgumentImpl.MaybeUnnamedArgument(
    DatabaseBundle.messagePointer("database.cli.integration.database"),
    DasUtil.byClass(DbNamespaceImpl.class),
    MysqlArguments.DATABASE
  );
  /**
   * Two overrides set where and how the dump path is written on the command line.
   */
  public static final StringCliArgument PATH = new StringCliArgumentImpl.QuotedStringArgument(
    DatabaseBundle.messagePointer("database.cli.integration.path.to.dump"),
    DbCliUtil.INPUT
  ) {
    @Override
    public boolean isAppendInTheEnd(@NotNull CliContextDescriptor cd) {
      // Returns true for every context descriptor, so the path always follows all other arguments.
      return true;
    }
    @Override
    public @NotNull String getPrefix() {
      // Adds exactly one space to the inherited prefix so the value never runs into it.
      return super.getPrefix() + " ";
    }
  };
}
