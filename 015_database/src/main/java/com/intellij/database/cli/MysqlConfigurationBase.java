package com.intellij.database.cli;

import com.intellij.database.cli.argument.CommonMysqlArguments;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Base configuration for the MySQL/MariaDB command-line tools: the shared host, port, user, password and SSL options; the password is
 * handed on in MYSQL_PWD, which both clients read.
 */
public abstract class MysqlConfigurationBase extends CliConfigurationBase {
  protected MysqlConfigurationBase(@NotNull List<CliArgumentGroup<?>> groups, String @NotNull [] fileArgs, @NotNull String propertyKey, @NotNull String name) {
    super(groups, CommonMysqlArguments.HOST, CommonMysqlArguments.PORT, CommonMysqlArguments.USER, CommonMysqlArguments.PASSWORD, fileArgs,
          CommonMysqlArguments.SSL_CA, CommonMysqlArguments.SSL_CERT, CommonMysqlArguments.SSL_KEY, "MYSQL_PWD", propertyKey, name);
  }

  @Override
  public @NotNull Map<String, String> getInfoMap() {
    Map<String, String> map = new HashMap<>();
    put(map, "Host name", CommonMysqlArguments.HOST);
    put(map, "TCP port", CommonMysqlArguments.PORT);
    put(map, "User name", CommonMysqlArguments.USER);
    put(map, "Password", CommonMysqlArguments.PASSWORD);
    put(map, "CA certificate file", CommonMysqlArguments.SSL_CA);
    put(map, "Client certificate file", CommonMysqlArguments.SSL_CERT);
    put(map, "Client key file", CommonMysqlArguments.SSL_KEY);
    return map;
  }

  @Override
  public @NotNull List<String> getParameterizableArguments() {
    // Options whose value may follow them after a blank ("-p" takes its value only when written right after it).
    return Arrays.asList("-h", "-P", "-u", "-D");
  }
}
