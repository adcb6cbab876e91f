/*
 * Defines the mysqldump options that the UI shows as on/off toggles and as string values, each
 * built from a localized label and its flag text. Plain toggles follow one flag. Toggles of the
 * nested skip-option class follow a flag, its skip counterpart, and the "--opt" and "--skip-opt"
 * group switches, and the last of these in the command line decides the state. Database and table
 * names come from bare parameter lexemes, and which argument claims a parameter depends on whether
 * the databases flag is present and where it sits relative to "--tables". Every decision reads
 * lexeme positions from the CliContextDescriptor passed in.
 */
package com.intellij.database.cli.dump.mysql;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.cli.CliContextDescriptor;
import com.intellij.database.cli.CliLexeme;
import com.intellij.database.cli.DbCliUtil;
import com.intellij.database.cli.argument.BooleanCliArgument;
import com.intellij.database.cli.argument.BooleanCliArgumentImpl;
import com.intellij.database.cli.argument.StringCliArgument;
import com.intellij.database.cli.argument.StringCliArgumentImpl;
import com.intellij.database.psi.DbNamespaceImpl;
import com.intellij.database.psi.DbTable;
import com.intellij.database.util.DasUtil;
import com.intellij.openapi.util.TextRange;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Only static constants live here, and the private constructor keeps the class from being
 * instantiated.
 */
public final class MysqldumpCliArguments {

  public static final BooleanCliArgument DELAYED_INSERTS =
    new BooleanCliArgumentImpl(DatabaseBundle.messagePointer("database.cli.integration.mysqldump.delayed.inserts"), "--delayed-insert");
  /**
   * Because the flag and its skip spelling are passed together, either spelling in the text is
   * recognized as this argument.
   */
  public static final BooleanCliArgument EXTENDED_INSERTS =
    new MysqldumpSkipOptBooleanArgument(DatabaseBundle.messagePointer("database.cli.integration.mysqldump.multi.insert"),
                                        MysqldumpArguments.EXTENDED_INSERTS, MysqldumpArguments.SKIP_EXTENDED_INSERTS);
  public static final BooleanCliArgument CREATE_OPTIONS =
    new MysqldumpSkipOptBooleanArgument(DatabaseBundle.messagePointer("database.cli.integration.mysqldump.create.table.opts"),
                                        MysqldumpArguments.CREATE_OPTIONS, MysqldumpArguments.SKIP_CREATE_OPTIONS);
  /**
   * The on flag is given as a literal here, while the off flag comes from MysqldumpArguments like
   * the other paired toggles.
   */
  public static final BooleanCliArgument DROP_TABLE =
    new MysqldumpSkipOptBooleanArgument(DatabaseBundle.messagePointer("database.cli.integration.mysqldump.drop.table"),
                                        "--add-drop-table", MysqldumpArguments.SKIP_ADD_DROP_TABLE);
  public static final BooleanCliArgument ADD_LOCKS =
    new MysqldumpSkipOptBooleanArgument(DatabaseBundle.messagePointer("database.cli.integration.mysqldump.add.lock"),
                                        "--add-locks", MysqldumpArguments.SKIP_ADD_LOCKS);
  public static final BooleanCliArgument LOCK_TABLES =
    new MysqldumpSkipOptBooleanArgument(DatabaseBundle.messagePointer("database.cli.integration.mysqldump.lock.table"),
                                        MysqldumpArguments.LOCK_TABLES, MysqldumpArguments.SKIP_LOCK_TABLES);
  public static final BooleanCliArgument DISABLE_KEYS =
    new MysqldumpSkipOptBooleanArgument(DatabaseBundle.messagePointer("database.cli.integration.mysqldump.disable.keys"),
                                        MysqldumpArguments.DISABLE_KEYS, MysqldumpArguments.SKIP_DISABLE_KEYS);

  /**
   * Toggles built directly on BooleanCliArgumentImpl take a single flag and do not weigh "--opt"
   * or "--skip-opt".
   */
  public static final BooleanCliArgument DROP_TRIGGER =
    new BooleanCliArgumentImpl(DatabaseBundle.messagePointer("database.cli.integration.mysqldump.add.drop.trigger"), "--add-drop-trigger");
  public static final BooleanCliArgument ADD_ROUTINES =
    new BooleanCliArgumentImpl(DatabaseBundle.messagePointer("database.cli.integration.mysqldump.add.routines"), MysqldumpArguments.ROUTINES);
  public static final BooleanCliArgument NO_TABLESPACES =
    new BooleanCliArgumentImpl(DatabaseBundle.messagePointer("database.cli.integration.mysqldump.no.tablespaces"), MysqldumpArguments.NO_TABLESPACES);
  public static final BooleanCliArgument NO_CREATE_INFO =
    new BooleanCliArgumentImpl(DatabaseBundle.messagePointer("database.cli.integration.mysqldump.no.create.info"), MysqldumpArguments.NO_CREATE_INFO);
  public static final BooleanCliArgument NO_DATA =
    new BooleanCliArgumentImpl(DatabaseBundle.messagePointer("database.cli.integration.mysqldump.no.data"), MysqldumpArguments.NO_DATA);
  public static final BooleanCliArgument INSERT_STATEMENT =
    new BooleanCliArgumentImpl(DatabaseBundle.messagePointer("database.cli.integration.mysqldump.complete.insert"), MysqldumpArguments.INSERTS_WITH_COLUMNS);
  /**
   * The element filter limits completion and resolution to DbNamespaceImpl elements.
   */
  public static final StringCliArgument DATABASES =
    new StringCliArgumentImpl.ElementsStringArgument(DatabaseBundle.messagePointer("database.cli.integration.databases"), DasUtil.byClass(DbNamespaceImpl.class)) {
      @Override
      public boolean isMyLexeme(@NotNull String text,
                                @NotNull CliLexeme current,
                                @NotNull CliLexeme next,
                                @NotNull CliContextDescriptor cd) {
        // A parameter lexeme is claimed when cd does not report this argument as checked out, or
        // when the command dumps several databases. In multi-database mode that makes every
        // parameter a database name.
        return current.isParameter() &&
               (
                 !cd.checkedOut(this) ||
                 !isOneDatabase(cd)
               );
      }

      @Override
      public @NotNull String getComponentValue(@NotNull String text,
                                               @NotNull CliLexeme current,
                                               @NotNull CliLexeme next,
                                               @NotNull CliContextDescriptor cd) {
        // The value is the raw lexeme text, with no unquoting or splitting.
        return current.getText();
      }

      @Override
      public @NotNull TextRange getComponentValueRange(@NotNull String text,
                                                       @NotNull CliLexeme current,
                                                       @NotNull CliLexeme next,
                                                       @NotNull CliContextDescriptor cd) {
        // The range covers the whole lexeme, so it stays consistent with the value taken above.
        return current.asRange();
      }
    };

  public static final StringCliArgument TABLES =
    new StringCliArgumentImpl.ElementsStringArgument(DatabaseBundle.messagePointer("database.cli.integration.tables"), DasUtil.byClass(DbTable.class)) {
      @Override
      public boolean isMyLexeme(@NotNull String text,
                                @NotNull CliLexeme current,
                                @NotNull CliLexeme next,
                                @NotNull CliContextDescriptor cd) {
        // Parameters are claimed only in one-database mode and only when cd reports this argument
        // as checked out. Combined with the condition in DATABASES, no parameter is read as a
        // table once several databases are dumped.
        return current.isParameter() &&
               isOneDatabase(cd) &&
               cd.checkedOut(this);
      }

      @Override
      public @NotNull String getComponentValue(@NotNull String text,
                                               @NotNull CliLexeme current,
                                               @NotNull CliLexeme next,
                                               @NotNull CliContextDescriptor cd) {
        return current.getText();
      }

      @Override
      public @NotNull TextRange getComponentValueRange(@NotNull String text,
                                                       @NotNull CliLexeme current,
                                                       @NotNull CliLexeme next,
                                                       @NotNull CliContextDescriptor cd) {
        return current.asRange();
      }
    };

  /**
   * The output path is read as a quoted string bound to the result-file flag.
   */
  public static final StringCliArgument PATH =
    new StringCliArgumentImpl.QuotedStringArgument(DatabaseBundle.messagePointer("database.cli.integration.out.path"), MysqldumpArguments.RESULT_FILE);


  private MysqldumpCliArguments() {
  }

  // a single database is dumped unless the databases option is given after "--tables"
  private static boolean isOneDatabase(@NotNull CliContextDescriptor cd) {
    // Example: in "--databases a --tables t", "--tables" has the higher index, so this returns
    // true and "t" can be read as a table. With the two flags swapped it returns false.
    return !cd.contains(MysqldumpArguments.DATABASES) ||
           cd.getLexemeIndex("--tables") > cd.getLexemeIndex(MysqldumpArguments.DATABASES);
  }

  /**
   * A toggle backed by both an enabling flag and a skip flag, whose state also depends on the
   * "--opt" and "--skip-opt" group switches.
   */
  private static class MysqldumpSkipOptBooleanArgument extends BooleanCliArgumentImpl {
    private final String[] myArgs;
    private final String[] mySkipOptions;

    MysqldumpSkipOptBooleanArgument(@NotNull Supplier<@Nls String> uiName,
                                    @NotNull String arg,
                                    @NotNull String skipOption) {
      this(uiName, ContainerUtil.ar(arg), ContainerUtil.ar(skipOption));
    }

    MysqldumpSkipOptBooleanArgument(@NotNull Supplier<@Nls String> uiName,
                                    String @NotNull [] args,
                                    String @NotNull [] skipOptions) {
      // The enabling flags and the skip flags are merged, so the base class sees both spellings as
      // this argument's lexemes, while the fields keep them apart for the position checks.
      super(uiName, true, ArrayUtil.mergeArrays(args, skipOptions));
      myArgs = args;
      mySkipOptions = skipOptions;
    }


    @Override
    public @NotNull String getTurnedOffArgument() {
      // Turning the toggle off writes the skip spellings, passed through
      // DbCliUtil.extractNonParameterizable.
      return getArgumentsOnTurnOff(mySkipOptions);
    }

    @Override
    public boolean getCurrentState(@NotNull CliContextDescriptor cd) {
      return isOn(myArgs, mySkipOptions, cd);
    }

    @Override
    public boolean getStateForReset(@NotNull CliContextDescriptor cd) {
      // After a reset the toggle is on only if "--skip-opt" does not follow "--opt" and cd reports
      // no component change.
      return isTextNotContainsSkipOpt(cd);
    }

    @Override
    public boolean isAppendInTheEnd(@NotNull CliContextDescriptor cd) {
      // Delegates to the static overload with this toggle's skip flags.
      return isAppendInTheEnd(cd, mySkipOptions);
    }

    private static @NotNull String getArgumentsOnTurnOff(String @NotNull ... skipArgs) {
      return DbCliUtil.extractNonParameterizable(skipArgs);
    }

    private static boolean isTextNotContainsSkipOpt(@NotNull CliContextDescriptor cd) {
      return isNotSkipOpt(cd) && !cd.isComponentChanged();
    }

    private static boolean isNotSkipOpt(@NotNull CliContextDescriptor cd) {
      // Example: "--opt --skip-opt" gives "--skip-opt" the higher index, so this returns false.
      return cd.getLexemeIndex("--skip-opt") <= cd.getLexemeIndex("--opt");
    }

    static boolean isAppendInTheEnd(@NotNull CliContextDescriptor cd, String @NotNull ... skipArgs) {
      // When any skip flag or group switch is already present, a newly written flag must go after
      // it, because isOn lets the later lexeme win.
      return cd.contains(skipArgs) || cd.contains("--skip-opt") || cd.contains("--opt");
    }

    // the option is on when it, or "--opt", comes after both its skip option and "--skip-opt"
    static boolean isOn(String @NotNull [] args, String @NotNull [] skipArgs, @NotNull CliContextDescriptor cd) {
      int argsIdx = cd.getLexemeIndex(args);
      int skipOptIdx = cd.getLexemeIndex("--skip-opt");
      int optIdx = cd.getLexemeIndex("--opt");
      int skipIdx = cd.getLexemeIndex(skipArgs);
      // The two && pairs bind before the ||. Example: "--opt --skip-extended-insert
      // --extended-insert --skip-opt" gives indices 1, 2, 3 and 4. The flag beats its skip flag
      // but comes before "--skip-opt", and "--opt" comes before the skip flag, so the result is
      // off.
      return argsIdx > skipIdx && argsIdx > skipOptIdx || optIdx > skipIdx && optIdx > skipOptIdx;
    }
  }
}
