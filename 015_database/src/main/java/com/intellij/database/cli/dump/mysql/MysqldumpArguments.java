package com.intellij.database.cli.dump.mysql;

import static com.intellij.database.cli.DbCliUtil.withEquality;

/** Spellings of mysqldump's own options (a long option that takes a value also with its "="). */
public final class MysqldumpArguments {
  private MysqldumpArguments() {
  }

  public static final String[] ALL_DATABASES = {"-A", "--all-databases"};
  public static final String[] ALL_TABLESPACES = {"-Y", "--all-tablespaces"};
  public static final String[] CHAR_SETS_DIR = withEquality("--character-sets-dir");
  public static final String[] COMPATIBLE = withEquality("--compatible");
  public static final String[] CREATE_OPTIONS = {"--create-options"};
  public static final String[] DATABASES = {"-B", "--databases"};
  public static final String[] DEFAULT_CHAR_SET = withEquality("--default-character-set");
  public static final String[] DEFAULT_EXTRA_FILE = withEquality("--defaults-extra-file");
  public static final String[] DISABLE_KEYS = {"-K", "--disable-keys"};
  public static final String[] DUMP_SLAVE = withEquality("--dump-slave");
  public static final String[] EVENTS = {"-E", "--events"};
  public static final String[] EXTENDED_INSERTS = {"-e", "--extended-insert"};
  public static final String[] FIELDS_ENCLOSED_BY = withEquality("--fields-enclosed-by");
  public static final String[] FIELDS_ESCAPED_BY = withEquality("--fields-escaped-by");
  public static final String[] FIELDS_OPT_ENCLOSED_BY = withEquality("--fields-optionally-enclosed-by");
  public static final String[] FIELDS_TERMINATED_BY = withEquality("--fields-terminated-by");
  public static final String[] FLUSH_LOGS = {"-F", "--flush-logs"};
  public static final String[] IGNORE_ERROR = withEquality("--ignore-error");
  public static final String[] IGNORE_TABLE = withEquality("--ignore-table");
  public static final String[] INSERTS_WITH_COLUMNS = {"-c", "--complete-insert"};
  public static final String[] INSERT_IGNORE = {"--insert-ignore"};
  public static final String[] LINES_TERMINATED_BY = withEquality("--lines-terminated-by");
  public static final String[] LOCK_ALL_TABLES = {"-x", "--lock-all-tables"};
  public static final String[] LOCK_TABLES = {"-l", "--lock-tables"};
  public static final String[] LOG_ERROR = withEquality("--log-error");
  public static final String[] MASTER_DATA = withEquality("--master-data");
  public static final String[] NO_CREATE_DB = {"-n", "--no-create-db"};
  public static final String[] NO_CREATE_INFO = {"-t", "--no-create-info"};
  public static final String[] NO_DATA = {"-d", "--no-data"};
  public static final String[] NO_SET_NAMES = {"-N", "--no-set-names"};
  public static final String[] NO_TABLESPACES = {"-y", "--no-tablespaces"};
  public static final String[] PIPE = {"-W", "--pipe"};
  public static final String[] QUOTE_NAMES = {"-Q", "--quote-names"};
  public static final String[] RESULT_FILE = withEquality("-r", "--result-file");
  public static final String[] ROUTINES = {"-R", "--routines"};
  public static final String[] SET_GTID_PURGED = withEquality("--set-gtid-purged");
  public static final String[] SHARED_MEMORY_NAME = withEquality("--shared-memory-base-name");
  public static final String SKIP_ADD_DROP_TABLE = "--skip-add-drop-table";
  public static final String SKIP_ADD_LOCKS = "--skip-add-locks";
  public static final String[] SKIP_CREATE_OPTIONS = {"--skip-create-options"};
  public static final String[] SKIP_DISABLE_KEYS = {"--skip-disable-keys"};
  public static final String[] SKIP_DUMP_DATE = {"--skip-dump-date"};
  public static final String[] SKIP_EXTENDED_INSERTS = {"--skip-extended-insert"};
  public static final String[] SKIP_LOCK_TABLES = {"--skip-lock-tables"};
  public static final String[] SKIP_QUOTE_NAMES = {"--skip-quote-names"};
  public static final String[] SKIP_SET_CHARSET = {"--skip-set-charset"};
  public static final String[] SKIP_TRIGGERS = {"--skip-triggers"};
  public static final String[] SKIP_TZ_UTC = {"--skip-tz-utc"};
  public static final String[] TAB = withEquality("-T", "--tab");
  public static final String[] WHERE = withEquality("-w", "--where");
}
