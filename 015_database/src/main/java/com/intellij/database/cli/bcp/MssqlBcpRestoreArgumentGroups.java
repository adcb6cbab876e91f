/*
 * Builds the two argument groups of the bcp restore form once, when the class loads: a label for
 * the table and a path field for the source file. Unlike the dump groups, this path field does not
 * override getSubstitutor. values returns a fresh copy, so callers cannot change the shared list.
 */
package com.intellij.database.cli.bcp;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.cli.CliArgumentGroup;
import com.intellij.database.cli.CliArgumentUiType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class MssqlBcpRestoreArgumentGroups {
  private MssqlBcpRestoreArgumentGroups() {}

  private static final List<CliArgumentGroup<?>> ourGroups = new ArrayList<>();

  static {
    ourGroups.add(new CliArgumentGroup<>(new CliArgumentUiType.SingleValueLabel(),
                                         DatabaseBundle.messagePointer("database.cli.integration.table"),
                                         MssqlBcpCliArguments.TABLE));

    ourGroups.add(new CliArgumentGroup<>(new CliArgumentUiType.Path(),
                                         DatabaseBundle.messagePointer("database.cli.integration.bcp.source.file"),
                                         MssqlBcpCliArguments.SOURCE_FILE));
  }

  public static @NotNull List<CliArgumentGroup<?>> values() {
    return new ArrayList<>(ourGroups);
  }
}
