/*
 * Supplies the restore dialog with two argument groups, built once in the static initializer. The
 * first is a multi-value label holding the database argument; the second is a path input holding
 * the dump-path argument.
 */
package com.intellij.database.cli.restore.mysql;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.cli.CliArgumentGroup;
import com.intellij.database.cli.CliArgumentUiType;
import com.intellij.database.cli.argument.StringCliArgument;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class MysqlArgumentsGroup {
  private MysqlArgumentsGroup() {
  }

  /**
   * Shared by every caller. Its order, database then path, is the order values() returns.
   */
  private static final List<CliArgumentGroup<?>> ourGroups = new ArrayList<>();

  static {
    ourGroups.add(new CliArgumentGroup<>(new CliArgumentUiType.MultiValueLabel(), DatabaseBundle.message("MysqldumpArgumentsGroup.source"), new StringCliArgument[]{MysqlCliArguments.DATABASE}));
    ourGroups.add(new CliArgumentGroup<>(new CliArgumentUiType.Path(), DatabaseBundle.message("MysqldumpArgumentsGroup.out.path"), new StringCliArgument[]{MysqlCliArguments.PATH}));
  }

  public static @NotNull List<CliArgumentGroup<?>> values() {
    // Returns a fresh shallow copy, so callers may add or remove entries without changing the
    // shared list. The group objects themselves are still shared.
    return new ArrayList<>(ourGroups);
  }
}
