package com.intellij.database.remote.jdbc.helpers;

/** Settings of JDBC connections shared by the program and its drivers. */
public final class JdbcSettings {
  private JdbcSettings() {
  }

  /** How strictly an SSL connection checks the server: encryption only, the server's certificate, or also its host name. */
  public enum SslMode {REQUIRE, VERIFY_CA, VERIFY_FULL}
}
