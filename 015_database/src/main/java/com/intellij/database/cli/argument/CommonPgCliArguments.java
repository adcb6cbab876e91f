/*
 * Defines shared argument descriptors for the Pg command-line integration. There are three format
 * choices, each pairing the FORMAT option with its own value, several on/off flags, and string
 * arguments for the database, tables and schemas. The constants are built once when the class
 * loads and are shared by all users. The table and schema arguments override how selected database
 * elements become argument text and how that text is quoted and unquoted.
 */
package com.intellij.database.cli.argument;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.cli.CliContextDescriptor;
import com.intellij.database.cli.DbCliUtil;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbElement;
import com.intellij.database.util.DasUtil;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public final class CommonPgCliArguments {
  /**
   * The class holds only constants, so it cannot be instantiated.
   */
  private CommonPgCliArguments() {
  }

  /**
   * All three format choices share the FORMAT option and differ only in its value, so they are
   * alternatives for one option.
   */
  public static final DefaultValueCliArgument F_DIRECTORY = new DefaultValueCliArgumentImpl.Parameterized(
    DatabaseBundle.messagePointer("database.cli.integration.pg.common.directory"),
    CommonPgArguments.FORMAT, CommonPgArguments.DIR_FORMAT);
  public static final DefaultValueCliArgument F_TAR =
    new DefaultValueCliArgumentImpl.Parameterized(DatabaseBundle.messagePointer("database.cli.integration.pg.common.tar.archive"),
                                                  CommonPgArguments.FORMAT, CommonPgArguments.TAR_FORMAT);
  public static final DefaultValueCliArgument F_CUSTOM =
    new DefaultValueCliArgumentImpl.Parameterized(DatabaseBundle.messagePointer("database.cli.integration.pg.common.custom.archive"),
                                                  CommonPgArguments.FORMAT, CommonPgArguments.CUSTOM_FORMAT);
  /**
   * The flags use the constructor without a default, so each starts off.
   */
  public static final BooleanCliArgument CLEAN =
    new BooleanCliArgumentImpl(DatabaseBundle.messagePointer("database.cli.integration.pg.common.clean.database"),
                               CommonPgArguments.CLEAN_DATABASE);
  public static final BooleanCliArgument CREATE =
    new BooleanCliArgumentImpl(DatabaseBundle.messagePointer("database.cli.integration.pg.common.create.database"),
                               CommonPgArguments.CREATE_DATABASE);
  /**
   * Unlike its neighbours, this flag's spelling is given literally rather than taken from
   * CommonPgArguments.
   */
  public static final BooleanCliArgument IF_EXISTS =
    new BooleanCliArgumentImpl(DatabaseBundle.messagePointer("database.cli.integration.pg.common.add.if.exists"),
                               "--if-exists");
  public static final BooleanCliArgument DATA_ONLY =
    new BooleanCliArgumentImpl(DatabaseBundle.messagePointer("database.cli.integration.pg.common.data.only"),
                               CommonPgArguments.DATA_ONLY);
  /**
   * This argument is given a filter for elements of database kind.
   */
  public static final StringCliArgument DATABASE = new StringCliArgumentImpl.MaybeUnnamedArgument(
    DatabaseBundle.messagePointer("database.cli.integration.database"), DasUtil.byKind(ObjectKind.DATABASE),
    CommonPgArguments.DB_NAME);
  public static final StringCliArgument TABLES = new StringCliArgumentImpl(DatabaseBundle.messagePointer("database.cli.integration.tables"),
                                                                           CommonPgArguments.TABLE) {

    // Table names come from DbCliUtil.getTablesNames for all given elements; the context is not
    // used.
    @Override
    public @NotNull List<String> getStringsFromElements(@NotNull Collection<DbElement> elements, @NotNull CliContextDescriptor cd) {
      final List<String> tablesNames = DbCliUtil.getTablesNames(elements);
      return tablesNames;
    }
  };
  public static final StringCliArgument SCHEMAS =
    new StringCliArgumentImpl.ElementsStringArgument(DatabaseBundle.messagePointer("database.cli.integration.schemas"),
                                                            DasUtil.byKind(ObjectKind.SCHEMA), CommonPgArguments.SCHEMA) {
      @Override
      public @NotNull Function<String, String> getQuoter() {
        // Schema names are quoted with DbCliUtil.pgQuote when they are written into the command
        // line.
        Function<String, String> result = DbCliUtil::pgQuote;
        return result;
      }

      @Override
      public @NotNull Function<String, String> getUnquoter() {
        // Unquoting runs in two stages: the parent's unquoter first, then StringUtil.unquoteString
        // strips surrounding quotes from its result. For example, if the parent yields
        // "\"public\"", the final value is public.
        final Function<String, String> unquoter = super.getUnquoter();
        Function<String, String> unquoting = s -> StringUtil.unquoteString(unquoter.apply(s));
        return unquoting;
      }
    };
}
