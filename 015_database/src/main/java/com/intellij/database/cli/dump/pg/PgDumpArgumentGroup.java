package com.intellij.database.cli.dump.pg;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.cli.CliArgumentGroup;
import com.intellij.database.cli.CliArgumentUiType;
import com.intellij.database.cli.CliConfiguration;
import com.intellij.database.cli.argument.BooleanCliArgument;
import com.intellij.database.cli.argument.CommonPgCliArguments;
import com.intellij.database.cli.argument.DefaultValueCliArgument;
import com.intellij.database.cli.argument.StringCliArgument;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** pg_dump's argument groups, in the order its dialog shows them. */
public final class PgDumpArgumentGroup {
  private PgDumpArgumentGroup() {
  }

  private static final List<CliArgumentGroup<?>> ourGroups = List.of(
    new CliArgumentGroup<>(new CliArgumentUiType.SingleValueLabel(), DatabaseBundle.message("PgDumpArgumentGroup.database"),
                           new StringCliArgument[]{CommonPgCliArguments.DATABASE}),
    new CliArgumentGroup<>(new CliArgumentUiType.MultiValueLabel(), DatabaseBundle.message("MysqldumpArgumentsGroup.source"),
                           new StringCliArgument[]{CommonPgCliArguments.SCHEMAS, CommonPgCliArguments.TABLES}),
    new CliArgumentGroup<>(new CliArgumentUiType.ComboBox(), DatabaseBundle.messagePointer("database.cli.integration.pg.format.group"),
                           new DefaultValueCliArgument[]{PgDumpCliArguments.F_FILE, CommonPgCliArguments.F_DIRECTORY, CommonPgCliArguments.F_CUSTOM,
                             CommonPgCliArguments.F_TAR}),
    new CliArgumentGroup<>(new CliArgumentUiType.CheckBox(), DatabaseBundle.message("MysqldumpArgumentsGroup.checkboxes"),
                           new BooleanCliArgument[]{CommonPgCliArguments.CLEAN, CommonPgCliArguments.CREATE, CommonPgCliArguments.IF_EXISTS,
                             CommonPgCliArguments.DATA_ONLY}),
    new CliArgumentGroup<>(new MyPath(), DatabaseBundle.message("MysqldumpArgumentsGroup.out.path"),
                           new StringCliArgument[]{PgDumpCliArguments.PATH}));

  public static @NotNull List<CliArgumentGroup<?>> values() {
    return new ArrayList<>(ourGroups);
  }

  /** The output path takes pg_dump's placeholders ({data_source}, {timestamp}, {database}). */
  private static final class MyPath extends CliArgumentUiType.Path {
    @Override
    protected @Nullable CliConfiguration.CliSubstitutor getSubstitutor() {
      return PgDumpConfiguration.INSTANCE.getSubstitutor();
    }
  }
}
