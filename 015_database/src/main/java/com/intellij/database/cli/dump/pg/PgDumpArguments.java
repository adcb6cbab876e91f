package com.intellij.database.cli.dump.pg;

import static com.intellij.database.cli.DbCliUtil.withEquality;

/** Spellings of pg_dump's own options (those it shares with pg_restore and psql are in CommonPgArguments). */
public final class PgDumpArguments {
  private PgDumpArguments() {
  }

  public static final String[] BLOBS = {"-b", "--blobs", "--large-objects"};
  public static final String[] ENCODING = withEquality("-E", "--encoding");
  public static final String[] EXCLUDE_SCHEMA = withEquality("-N", "--exclude-schema");
  public static final String[] EXCLUDE_TABLE = withEquality("-T", "--exclude-table");
  public static final String[] EXCLUDE_TABLE_DATA = {"--exclude-table-data", "--exclude-table-data="};
  public static final String[] OIDS = {"-o", "--oids"};
  public static final String[] COMPRESS = withEquality("-Z", "--compress");
  public static final String[] INSERTS_WITH_COLUMNS = {"--column-inserts", "--attribute-inserts"};
  public static final String[] LOCK_WAIT_TIMEOUT = {"--lock-wait-timeout", "--lock-wait-timeout="};
  public static final String[] SNAPSHOT = {"--snapshot", "--snapshot="};
}
