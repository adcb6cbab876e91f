/*
 * Holds the fixed, ordered list of argument groups shown for a psql restore: a database label, a
 * single-transaction checkbox and the dump path field.
 */
package com.intellij.database.cli.restore.pg;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.cli.CliArgumentGroup;
import com.intellij.database.cli.CliArgumentUiType;
import com.intellij.database.cli.restore.CommonPgRestoreCliArguments;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class PsqlArgumentsGroup {

  private static final List<CliArgumentGroup<?>> ourGroups;

  private PsqlArgumentsGroup() {}

  static {
    ourGroups = Arrays.asList(
      new CliArgumentGroup<>(
        new CliArgumentUiType.SingleValueLabel(),
        DatabaseBundle.message("PgDumpArgumentGroup.database"),
        PsqlCliArguments.DATABASE
      ),
      new CliArgumentGroup<>(
        new CliArgumentUiType.CheckBox(),
        DatabaseBundle.message("MysqldumpArgumentsGroup.checkboxes"),
        CommonPgRestoreCliArguments.SINGLE_TX
      ),
      new CliArgumentGroup<>(
        new CliArgumentUiType.Path(),
        DatabaseBundle.message("PgRestoreArgumentGroup.path.to.dump"),
        PsqlCliArguments.PATH
      )
    );
  }

  public static @NotNull List<CliArgumentGroup<?>> values() {
    // Returns a new mutable copy on each call, so callers can reorder or add groups without
    // touching the shared fixed-size list built by Arrays.asList.
    return new ArrayList<>(ourGroups);
  }
}
