package com.intellij.database.cli.argument;

import static com.intellij.database.cli.DbCliUtil.withEquality;

/** Spellings of the options that mysqldump and mysql share. */
public final class CommonMysqlArguments {
  private CommonMysqlArguments() {
  }

  public static final String[] HOST = withEquality("-h", "--host");
  public static final String[] PORT = withEquality("-P", "--port");
  public static final String[] USER = withEquality("-u", "--user");
  public static final String[] PASSWORD = withEquality("-p", "--password");
  public static final String[] SSL_CA = {"--ssl-ca", "--ssl-ca="};
  public static final String[] SSL_CERT = {"--ssl-cert", "--ssl-cert="};
  public static final String[] SSL_KEY = {"--ssl-key", "--ssl-key="};
}
