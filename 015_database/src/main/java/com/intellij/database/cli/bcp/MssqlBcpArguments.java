/*
 * Holds the command-line option tokens of the bcp bulk-copy tool as constants, each wrapped in a
 * one-element String array by ContainerUtil.ar. The arrays have this form so they can be passed
 * directly as the varargs option list of argument descriptors; MssqlBcpCliArguments does this with
 * SOURCE_FILE and TARGET_FILE. The class only holds constants and is never instantiated.
 */
package com.intellij.database.cli.bcp;

import com.intellij.util.containers.ContainerUtil;

public final class MssqlBcpArguments {
  private MssqlBcpArguments() {
  }

  /**
   * Direction keywords carry no dash; MyPath matches a parameter lexeme against these exact words
   * after trimming each entry.
   */
  public static final String[] SOURCE_FILE = ContainerUtil.ar("in");
  public static final String[] TARGET_FILE = ContainerUtil.ar("out");

  /**
   * Also a bare keyword; MssqlBcpCliArguments keeps "in", "out" and "queryout" in PATH_ARGS so
   * none of them is read as the table name.
   */
  public static final String[] QUERY_TARGET_FILE = ContainerUtil.ar("queryout");
  /**
   * The dashed flags start here. Letters are case-sensitive, so pairs such as -c and -C, -e and
   * -E, -f and -F, and -n and -N are different options.
   */
  public static final String[] PACKET_SIZE = ContainerUtil.ar("-a");
  public static final String[] BATCH_SIZE = ContainerUtil.ar("-b");
  public static final String[] CHAR = ContainerUtil.ar("-c");
  public static final String[] CODEPAGE = ContainerUtil.ar("-C");
  public static final String[] DATABASE_NAME = ContainerUtil.ar("-d");
  public static final String[] DSN = ContainerUtil.ar("-D");
  public static final String[] ERROR_FILE = ContainerUtil.ar("-e");
  public static final String[] IMPORT_IDENTITIES = ContainerUtil.ar("-E");
  public static final String[] FORMAT_FILE = ContainerUtil.ar("-f");
  public static final String[] FIRST_ROW = ContainerUtil.ar("-F");
  public static final String[] AZURE_AD_AUTHENTICATION = ContainerUtil.ar("-G");
  public static final String[] HINTS = ContainerUtil.ar("-h");
  public static final String[] RETAIN_NULL_FOR_EMPTY_COLUMN = ContainerUtil.ar("-k");
  public static final String[] APPLICATION_INTENT = ContainerUtil.ar("-K");
  public static final String[] LOGIN_TIMEOUT = ContainerUtil.ar("-l");
  public static final String[] LAST_ROW = ContainerUtil.ar("-L");
  public static final String[] MAX_ERRORS = ContainerUtil.ar("-m");
  public static final String[] USE_NATIVE_TYPES = ContainerUtil.ar("-n");
  public static final String[] USE_NATIVE_TYPES_AND_UNICODE = ContainerUtil.ar("-N");
  public static final String[] OUTPUT_FILE = ContainerUtil.ar("-o");
  public static final String[] PASSWORD = ContainerUtil.ar("-P");
  public static final String[] ROW_TERMINATOR = ContainerUtil.ar("-r");
  public static final String[] REGIONAL = ContainerUtil.ar("-R");
  public static final String[] SERVER_NAME = ContainerUtil.ar("-S");
  public static final String[] FIELD_TERMINATOR = ContainerUtil.ar("-t");
  public static final String[] TRUSTED_CONNECTION = ContainerUtil.ar("-T");
  public static final String[] LOGIN_ID = ContainerUtil.ar("-U");
  public static final String[] LEGACY_TYPES = ContainerUtil.ar("-V");
  public static final String[] NCHAR = ContainerUtil.ar("-w");
}
