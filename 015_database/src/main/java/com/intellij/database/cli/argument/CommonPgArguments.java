package com.intellij.database.cli.argument;

import static com.intellij.database.cli.DbCliUtil.withEquality;

/** Spellings of the options that pg_dump, pg_restore and psql share (a long option that takes a value also with its "="). */
public final class CommonPgArguments {
  private CommonPgArguments() {
  }

  public static final String[] HOST = withEquality("-h", "--host");
  public static final String[] PORT = withEquality("-p", "--port");
  public static final String[] USER = withEquality("-U", "--username");
  /** Makes the tool ask for a password: the password itself goes in PGPASSWORD. */
  public static final String[] PASSWORD = {"-W", "--password"};
  public static final String[] NO_PASSWORD = {"-w", "--no-password"};
  public static final String[] DB_NAME = withEquality("-d", "--dbname");
  public static final String[] FILE = withEquality("-f", "--file");
  public static final String[] FORMAT = withEquality("-F", "--format");
  public static final String DIR_FORMAT = "d";
  public static final String TAR_FORMAT = "t";
  public static final String CUSTOM_FORMAT = "c";
  public static final String[] JOBS = withEquality("-j", "--jobs");
  public static final String[] SCHEMA = withEquality("-n", "--schema");
  public static final String[] TABLE = withEquality("-t", "--table");
  public static final String[] SECTION = {"--section", "--section="};
  public static final String[] CLEAN_DATABASE = {"-c", "--clean"};
  public static final String[] CREATE_DATABASE = {"-C", "--create"};
  public static final String[] DATA_ONLY = {"-a", "--data-only"};
  public static final String[] SCHEMA_ONLY = {"-s", "--schema-only"};
  public static final String[] SINGLE_TX = {"-1", "--single-transaction"};
  public static final String[] NO_OWNER = {"-O", "--no-owner"};
  public static final String[] NO_PRIVILEGES = {"-x", "--no-privileges", "--no-acl"};
  public static final String[] NO_RECONNECT = {"-R", "--no-reconnect"};
  public static final String[] STRICT_NAMES = {"--strict-names"};
  public static final String[] SUPERUSER = withEquality("-S", "--superuser");
  public static final String[] ROLE = {"--role", "--role="};
  public static final String[] VERBOSE = {"-v", "--verbose"};
  public static final String[] VERSION = {"-V", "--version"};
  public static final String[] HELP = {"-?", "--help"};
}
