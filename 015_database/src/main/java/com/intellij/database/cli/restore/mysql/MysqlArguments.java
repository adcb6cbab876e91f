package com.intellij.database.cli.restore.mysql;

import static com.intellij.database.cli.DbCliUtil.withEquality;

/** Spellings of the mysql client's own options (a long option that takes a value also with its "="). */
public final class MysqlArguments {
  private MysqlArguments() {
  }

  public static final String[] AUTO_REHASH = {"--auto-rehash"};
  public static final String[] AUTO_VERTICAL_OUTPUT = {"--auto-vertical-output"};
  public static final String[] BATCH = {"-B", "--batch"};
  public static final String[] BINARY_MODE = {"--binary-mode"};
  public static final String[] BIND_ADDRESS = withEquality("--bind-address");
  public static final String[] CHARACTER_SETS_DIR = withEquality("--character-sets-dir");
  public static final String[] COLUMN_NAMES = {"--column-names"};
  public static final String[] COLUMN_TYPE_INFO = {"-m", "--column-type-info"};
  public static final String[] COMMENTS = {"-c", "--comments"};
  public static final String[] COMPRESS = {"-C", "--compress"};
  public static final String[] CONNECT_EXPIRED_PASSWORD = {"--connect-expired-password"};
  public static final String[] CONNECT_TIMEOUT = withEquality("--connect-timeout");
  public static final String[] DATABASE = withEquality("-D", "--database");
  public static final String[] DEBUG = withEquality("-#", "--debug");
  public static final String[] DEBUG_CHECK = {"--debug-check"};
  public static final String[] DEBUG_INFO = {"-T", "--debug-info"};
  public static final String[] DEFAULTS_EXTRA_FILE = withEquality("--defaults-extra-file");
  public static final String[] DEFAULTS_FILE = withEquality("--defaults-file");
  public static final String[] DEFAULTS_GROUP_SUFFIX = withEquality("--defaults-group-suffix");
  public static final String[] DEFAULT_AUTH = withEquality("--default-auth");
  public static final String[] DEFAULT_CHARACTER_SET = withEquality("--default-character-set");
  public static final String[] DELIMITER = withEquality("--delimiter");
  public static final String[] DISABLE_AUTO_REHASH = {"--disable-auto-rehash"};
  public static final String[] ENABLE_CLEARTEXT_PLUGIN = {"--enable-cleartext-plugin"};
  public static final String[] EXECUTE = withEquality("-e", "--execute");
  public static final String[] FORCE = {"-f", "--force"};
  public static final String[] HELP = {"-?", "--help"};
  public static final String[] HISTIGNORE = withEquality("--histignore");
  public static final String[] HTML = {"-H", "--html"};
  public static final String[] IGNORE_SPACES = {"-i", "--ignore-spaces"};
  public static final String[] INIT_COMMAND = withEquality("--init-command");
  public static final String[] LINE_NUMBERS = {"--line-numbers"};
  public static final String[] LOCAL_INFILE = {"--local-infile"};
  public static final String[] LOGIN_PATH = withEquality("--login-path");
  public static final String[] MAX_JOIN_SIZE = withEquality("--max-join-size");
  public static final String[] NAMED_COMMANDS = {"-G", "--named-commands"};
  public static final String[] NO_AUTO_REHASH = {"-A", "--no-auto-rehash"};
  public static final String[] NO_BEEP = {"-b", "--no-beep"};
  public static final String[] NO_DEFAULTS = {"--no-defaults"};
  public static final String[] ONE_DATABASE = {"-o", "--one-database"};
  public static final String[] PAGER = withEquality("--pager");
  public static final String[] PRINT_DEFAULTS = {"--print-defaults"};
  public static final String[] PROMPT = withEquality("--prompt");
  public static final String[] PROTOCOL = withEquality("--protocol");
  public static final String[] PUBLIC_KEY_PATH = withEquality("--server-public-key-path");
  public static final String[] QUICK = {"-q", "--quick"};
  public static final String[] RAW = {"-r", "--raw"};
  public static final String[] RECONNECT = {"--reconnect"};
  public static final String[] SAFE_UPDATES = {"-U", "--safe-updates"};
  public static final String[] SECURE_AUTH = {"--secure-auth"};
  public static final String[] SELECT_LIMIT = withEquality("--select-limit");
  public static final String[] SERVER_ARG = withEquality("--server-arg");
  public static final String[] SHOW_WARNINGS = {"--show-warnings"};
  public static final String[] SIGINT_IGNORE = {"--sigint-ignore"};
  public static final String[] SILENT = {"-s", "--silent"};
  public static final String[] SKIP_COLUMN_NAMES = {"-N", "--skip-column-names"};
  public static final String[] SKIP_LINE_NUMBERS = {"-L", "--skip-line-numbers"};
  public static final String[] SOCKET = withEquality("-S", "--socket");
  public static final String[] SYSLOG = {"-j", "--syslog"};
  public static final String[] TABLE = {"-t", "--table"};
  public static final String[] TEE = withEquality("--tee");
  public static final String[] UNBUFFERED = {"-n", "--unbuffered"};
  public static final String[] VERTICAL = {"-E", "--vertical"};
  public static final String[] WAIT = {"-w", "--wait"};
  public static final String[] XML = {"-X", "--xml"};
}
