package com.intellij.database.cli.restore.pg;

import static com.intellij.database.cli.DbCliUtil.withEquality;

/** Spellings of pg_restore's own options. */
public final class PgRestoreArguments {
  private PgRestoreArguments() {
  }

  public static final String[] INDEX = withEquality("-I", "--index");
  public static final String[] IGNORE_VERSION = {"-i", "--ignore-version"};
  public static final String[] LIST = {"-l", "--list"};
  public static final String[] TRIGGER = withEquality("-T", "--trigger");
  public static final String[] USE_LIST = withEquality("-L", "--use-list");
  public static final String[] FUNCTION = withEquality("-P", "--function");
  public static final String[] DISABLE_TRIGGERS = {"--disable-triggers"};
  public static final String[] EXIT_ON_ERROR = {"-e", "--exit-on-error"};
}
