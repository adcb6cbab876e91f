package com.intellij.database.cli.dump.pg;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.cli.argument.CommonPgArguments;
import com.intellij.database.cli.argument.DefaultValueCliArgument;
import com.intellij.database.cli.argument.DefaultValueCliArgumentImpl;
import com.intellij.database.cli.argument.StringCliArgument;
import com.intellij.database.cli.argument.StringCliArgumentImpl;

/** pg_dump's arguments of its dialog beyond the ones it shares with pg_restore (CommonPgCliArguments). */
public final class PgDumpCliArguments {
  private PgDumpCliArguments() {
  }

  /** The plain SQL script, the format pg_dump writes when none is named (psql restores it). */
  public static final DefaultValueCliArgument F_FILE = new DefaultValueCliArgumentImpl.Parameterized(
    DatabaseBundle.messagePointer("database.cli.integration.pg.dump.plain"), CommonPgArguments.FORMAT, "p");

  /** The file (or, in the directory format, the folder) the dump goes to. */
  public static final StringCliArgument PATH = new StringCliArgumentImpl.QuotedStringArgument(
    DatabaseBundle.messagePointer("database.cli.integration.out.path"), CommonPgArguments.FILE);
}
