/*
 * Builds the fixed list of argument groups for the mysqldump command line, once, when the class
 * loads. There are three groups: a multi-value label for the source databases and tables, a path
 * field for the output location, and a checkbox group for the boolean flags. Callers read the
 * groups only through `values()`, which returns a fresh list each time. The path group uses a
 * nested UI type that asks the MySQL dump configuration singleton for its substitutor.
 */
package com.intellij.database.cli.dump.mysql;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.cli.CliArgumentGroup;
import com.intellij.database.cli.CliArgumentUiType;
import com.intellij.database.cli.CliConfiguration;
import com.intellij.database.cli.argument.BooleanCliArgument;
import com.intellij.database.cli.argument.StringCliArgument;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.cli.dump.mysql.MysqldumpCliArguments.ADD_LOCKS;
import static com.intellij.database.cli.dump.mysql.MysqldumpCliArguments.ADD_ROUTINES;
import static com.intellij.database.cli.dump.mysql.MysqldumpCliArguments.CREATE_OPTIONS;
import static com.intellij.database.cli.dump.mysql.MysqldumpCliArguments.DATABASES;
import static com.intellij.database.cli.dump.mysql.MysqldumpCliArguments.DELAYED_INSERTS;
import static com.intellij.database.cli.dump.mysql.MysqldumpCliArguments.DISABLE_KEYS;
import static com.intellij.database.cli.dump.mysql.MysqldumpCliArguments.DROP_TABLE;
import static com.intellij.database.cli.dump.mysql.MysqldumpCliArguments.DROP_TRIGGER;
import static com.intellij.database.cli.dump.mysql.MysqldumpCliArguments.EXTENDED_INSERTS;
import static com.intellij.database.cli.dump.mysql.MysqldumpCliArguments.INSERT_STATEMENT;
import static com.intellij.database.cli.dump.mysql.MysqldumpCliArguments.LOCK_TABLES;
import static com.intellij.database.cli.dump.mysql.MysqldumpCliArguments.NO_CREATE_INFO;
import static com.intellij.database.cli.dump.mysql.MysqldumpCliArguments.NO_DATA;
import static com.intellij.database.cli.dump.mysql.MysqldumpCliArguments.NO_TABLESPACES;
import static com.intellij.database.cli.dump.mysql.MysqldumpCliArguments.PATH;
import static com.intellij.database.cli.dump.mysql.MysqldumpCliArguments.TABLES;

public final class MysqldumpArgumentsGroup {
  /**
   * The class holds only static data, so this private constructor prevents instances.
   */
  private MysqldumpArgumentsGroup() {
  }

  /**
   * Only the static initializer below writes to this list. It is never handed out directly, which
   * keeps its contents fixed after class loading.
   */
  private static final List<CliArgumentGroup<?>> ourGroups = new ArrayList<>();

  static {
    // Groups are appended in this order, and `values()` returns them in the same order: source,
    // output path, then checkboxes.
    ourGroups.add(new CliArgumentGroup<>(new CliArgumentUiType.MultiValueLabel(),
                                         DatabaseBundle.message("MysqldumpArgumentsGroup.source"),
                                         new StringCliArgument[]{DATABASES, TABLES}));

    // Uses `MyPath` rather than the plain Path type so that the path field gets the MySQL dump
    // configuration's substitutor.
    ourGroups.add(new CliArgumentGroup<>(new MyPath(),
                                         DatabaseBundle.message("MysqldumpArgumentsGroup.out.path"),
                                         new StringCliArgument[]{PATH}));

    // The flags keep the order of this array inside the checkbox group. To add a new boolean
    // option, declare it and list it here.
    ourGroups.add(new CliArgumentGroup<>(new CliArgumentUiType.CheckBox(),
                                         DatabaseBundle.message("MysqldumpArgumentsGroup.checkboxes"),
                                         new BooleanCliArgument[]{
                                           DROP_TABLE,
                                           INSERT_STATEMENT,
                                           DISABLE_KEYS,
                                           CREATE_OPTIONS,
                                           LOCK_TABLES,
                                           ADD_ROUTINES,
                                           DROP_TRIGGER,
                                           ADD_LOCKS,
                                           NO_DATA,
                                           DELAYED_INSERTS,
                                           NO_TABLESPACES,
                                           EXTENDED_INSERTS,
                                           NO_CREATE_INFO}));
  }

  public static @NotNull List<CliArgumentGroup<?>> values() {
    // Copies the list into a new ArrayList, so callers can add or remove entries without changing
    // `ourGroups`. The group objects inside are the same shared instances.
    return new ArrayList<>(ourGroups);
  }

  /**
   * Differs from its parent only in where the substitutor comes from.
   */
  private static final class MyPath extends CliArgumentUiType.Path {
    @Override
    protected CliConfiguration.@Nullable CliSubstitutor getSubstitutor() {
      // The substitutor is fetched on every call and not cached here. It may be null, as the
      // annotation allows.
      return MysqldumpConfiguration.INSTANCE.getSubstitutor();
    }
  }
}
