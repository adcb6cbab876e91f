/*
 * Builds the fixed, ordered list of five argument groups that lay out the pg_restore dialog: a
 * single-value database label, a multi-value source label for schemas and tables, a format combo
 * box, a row of check boxes, and a dump-file path field. Each group pairs a UI kind and a
 * bundle-localized title with the arguments it shows.
 */
package com.intellij.database.cli.restore.pg;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.cli.CliArgumentGroup;
import com.intellij.database.cli.CliArgumentUiType;
import com.intellij.database.cli.argument.BooleanCliArgument;
import com.intellij.database.cli.argument.CommonPgCliArguments;
import com.intellij.database.cli.argument.DefaultValueCliArgument;
import com.intellij.database.cli.argument.StringCliArgument;
import com.intellij.database.cli.restore.CommonPgRestoreCliArguments;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class PgRestoreArgumentsGroup {

  private PgRestoreArgumentsGroup() {
  }

  /**
   * List order is display order, and the format combo lists AUTO before the three explicit
   * formats.
   */
  private static final List<CliArgumentGroup<?>> ourGroups = Arrays.asList(
    new CliArgumentGroup<>(new CliArgumentUiType.SingleValueLabel(), DatabaseBundle.message("PgDumpArgumentGroup.database"),
                           new StringCliArgument[]{PgRestoreCliArguments.DATABASE}),
    new CliArgumentGroup<>(new CliArgumentUiType.MultiValueLabel(), DatabaseBundle.message("MysqldumpArgumentsGroup.source"),
                           new StringCliArgument[]{CommonPgCliArguments.SCHEMAS, CommonPgCliArguments.TABLES}),
    new CliArgumentGroup<>(new CliArgumentUiType.ComboBox(), DatabaseBundle.messagePointer("database.cli.integration.pg.format.group"),
                           new DefaultValueCliArgument[]{PgRestoreCliArguments.AUTO, CommonPgCliArguments.F_DIRECTORY, CommonPgCliArguments.F_CUSTOM, CommonPgCliArguments.F_TAR}),
    new CliArgumentGroup<>(new CliArgumentUiType.CheckBox(), DatabaseBundle.message("MysqldumpArgumentsGroup.checkboxes"),
                           new BooleanCliArgument[]{CommonPgCliArguments.CLEAN, CommonPgCliArguments.CREATE, CommonPgCliArguments.IF_EXISTS, CommonPgCliArguments.DATA_ONLY, CommonPgRestoreCliArguments.SINGLE_TX}),
    new CliArgumentGroup<>(new CliArgumentUiType.Path(), DatabaseBundle.message("PgRestoreArgumentGroup.path.to.dump"),
                           new StringCliArgument[]{PgRestoreCliArguments.PATH})
  );

  /**
   * Callers get a fresh resizable ArrayList on each call, so adding or removing entries never
   * touches the shared fixed-size list built by Arrays.asList.
   */
  public static @NotNull List<CliArgumentGroup<?>> values() {
    return new ArrayList<>(ourGroups);
  }
}
