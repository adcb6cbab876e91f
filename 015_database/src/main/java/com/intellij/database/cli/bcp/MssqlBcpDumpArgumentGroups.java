/*
 * Builds the two argument groups of the bcp dump form once, when the class loads: a label for the
 * table and a path field for the target file. values hands out a copy, so callers cannot alter the
 * shared static list, and the path field takes its placeholders from the dump configuration.
 */
package com.intellij.database.cli.bcp;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.cli.CliArgumentGroup;
import com.intellij.database.cli.CliArgumentUiType;
import com.intellij.database.cli.CliConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class MssqlBcpDumpArgumentGroups {
  private MssqlBcpDumpArgumentGroups() {}

  private static final List<CliArgumentGroup<?>> ourGroups = new ArrayList<>();

  static {
    ourGroups.add(new CliArgumentGroup<>(new CliArgumentUiType.SingleValueLabel(),
                                         DatabaseBundle.messagePointer("database.cli.integration.table"),
                                         MssqlBcpCliArguments.TABLE));

    ourGroups.add(new CliArgumentGroup<>(new MyPath(),
                                         DatabaseBundle.messagePointer("database.cli.integration.bcp.target.file"),
                                         MssqlBcpCliArguments.TARGET_FILE));
  }

  public static @NotNull List<CliArgumentGroup<?>> values() {
    return new ArrayList<>(ourGroups);
  }

  private static final class MyPath extends CliArgumentUiType.Path {
    @Override
    protected @NotNull CliConfiguration.CliSubstitutor getSubstitutor() {
      // INSTANCE is read only when this method runs, not when MyPath is constructed. This matters
      // because MssqlBcpDumpConfiguration's constructor itself calls values(), and a call made
      // before that constructor finishes would see a null INSTANCE.
      return MssqlBcpDumpConfiguration.INSTANCE.getSubstitutor();
    }
  }
}
