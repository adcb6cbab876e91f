package com.intellij.database.cli.restore.pg;

import static com.intellij.database.cli.DbCliUtil.withEquality;

/** Spellings of psql's own options. */
public final class PsqlArguments {
  private PsqlArguments() {
  }

  public static final String[] COMMAND = withEquality("-c", "--command");
  public static final String[] LIST = {"-l", "--list"};
  public static final String[] VARIABLE = withEquality("-v", "--set", "--variable");
  public static final String[] NO_PSQLRC = {"-X", "--no-psqlrc"};
  public static final String[] HELP = {"-?", "--help"};
  public static final String[] ECHO_ALL = {"-a", "--echo-all"};
  public static final String[] ECHO_ERRORS = {"-b", "--echo-errors"};
  public static final String[] ECHO_QUERIES = {"-e", "--echo-queries"};
  public static final String[] ECHO_HIDDEN = {"-E", "--echo-hidden"};
  public static final String[] LOG_FILE = withEquality("-L", "--log-file");
  public static final String[] NO_READLINE = {"-n", "--no-readline"};
  public static final String[] OUTPUT = withEquality("-o", "--output");
  public static final String[] QUIET = {"-q", "--quiet"};
  public static final String[] SINGLE_STEP = {"-s", "--single-step"};
  public static final String[] SINGLE_LINE = {"-S", "--single-line"};
  public static final String[] NO_ALIGN = {"-A", "--no-align"};
  public static final String[] FIELD_SEPARATOR = withEquality("-F", "--field-separator");
  public static final String[] HTML = {"-H", "--html"};
  public static final String[] PSET = withEquality("-P", "--pset");
  public static final String[] RECORD_SEPARATOR = withEquality("-R", "--record-separator");
  public static final String[] TUPLES_ONLY = {"-t", "--tuples-only"};
  public static final String[] TABLE_ATTRIBUTES = withEquality("-T", "--table-attr");
  public static final String[] EXPANDED = {"-x", "--expanded"};
  public static final String[] FIELD_SEPARATOR_ZERO = {"-z", "--field-separator-zero"};
  public static final String[] RECORD_SEPARATOR_ZERO = {"-0", "--record-separator-zero"};
}
