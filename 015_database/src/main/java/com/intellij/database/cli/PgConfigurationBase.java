/*
 * Configures a PostgreSQL-style command-line tool on top of the shared CLI configuration,
 * supplying the common connection options, the PGPASSWORD variable, option descriptions and
 * autocompletion filtering. Option values pass through a shared parameter processor that quotes
 * table and schema names by the server's identifier rules, doubling backslashes first on Windows.
 */
package com.intellij.database.cli;

import com.intellij.database.cli.argument.CommonPgArguments;
import com.intellij.database.cli.argument.CommonPgCliArguments;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public abstract class PgConfigurationBase extends CliConfigurationBase {

  protected PgConfigurationBase(@NotNull List<CliArgumentGroup<?>> argumentGroups, String @NotNull [] fileArguments, @NotNull String propertyKey, @NotNull String commandName) {
    super(argumentGroups, CommonPgArguments.HOST, CommonPgArguments.PORT, CommonPgArguments.USER, CommonPgArguments.PASSWORD, fileArguments, "PGPASSWORD", propertyKey, commandName);
  }

  @Override
  public @NotNull Map<String, String> getInfoMap() {
    Map<String, String> map = new HashMap<>();
    put(map, "Require names matching", CommonPgArguments.STRICT_NAMES);
    put(map, "Database name", CommonPgArguments.DB_NAME);
    put(map, "Concurrent jobs count", CommonPgArguments.JOBS);
    put(map, "Output for generated data", CommonPgArguments.FILE);
    put(map, "Off ownership commands", CommonPgArguments.NO_OWNER);
    put(map, "Obsolete", CommonPgArguments.NO_RECONNECT);
    put(map, "Superuser user name", CommonPgArguments.SUPERUSER);
    put(map, "Verbose mode", CommonPgArguments.VERBOSE);
    put(map, "Print version", CommonPgArguments.VERSION);
    put(map, "Turn off grant/revoke", CommonPgArguments.NO_PRIVILEGES);
    put(map, "Don't select tablespaces", "--no-tablespaces");
    put(map, "Output SET SESSION AUTHORIZATION", "--use-set-session-authorization");
    put(map, "Show help", CommonPgArguments.HELP);
    put(map, "Host name", CommonPgArguments.HOST);
    put(map, "TCP port", CommonPgArguments.PORT);
    put(map, "User name", CommonPgArguments.USER);
    put(map, "Restore in single transaction", CommonPgArguments.SINGLE_TX);
    put(map, "Never issue a password prompt", CommonPgArguments.NO_PASSWORD);
    put(map, "Force prompt password", CommonPgArguments.NO_PASSWORD);
    put(map, "Role name", CommonPgArguments.ROLE);
    put(map, "Set on row_security", "--enable-row-security");
    return map;
  }

  @Override
  public @NotNull LexemeIndicators getPasswordIndicators() {
    return new LexemeIndicators(CommonPgArguments.NO_PASSWORD, false, true);
  }

  @Override
  public @NotNull List<String> tweakAutocompletion(@NotNull List<String> variants) {
    // Works on a copy, so the caller's list is unchanged; every entry equal to the password option
    // is dropped from the suggestions.
    List<String> result = new ArrayList<>(variants);
    ContainerUtil.removeAll(result, CommonPgArguments.PASSWORD);
    return result;
  }

  // doubles backslashes that precede a quote or the end of the argument
  private static @NotNull String windowsArg(@NotNull String arg) {
    // A run of backslashes is captured only when a quote or the end of the string follows, and the
    // replacement writes it twice: dir\ becomes dir\\ and a\"b becomes a\\"b, while a\b is
    // untouched, so Windows argument parsing reads them literally instead of as escaping the
    // quote.
    Matcher matcher = Pattern.compile("(\\\\+)($|\")").matcher(arg);
    String result = matcher.replaceAll("$1$1$2");

    return result;
  }

  @Override
  public @NotNull List<String> getParameterizableArguments() {
    return Arrays.asList("-f", "-F", "-j", "-n", "-S", "-t", "-T", "-d", "-h", "-p", "-U");
  }

  @Override
  public @NotNull CliParameterProcessor getParameterProcessor() {
    return MyProcessor.INSTANCE;
  }

  private static class MyProcessor extends CliParameterProcessorBase {
    /**
     * Stateless, so one shared instance serves every configuration.
     */
    static final MyProcessor INSTANCE = new MyProcessor();

    @Override
    public @NotNull String process(@NotNull CliLexeme lexeme, @NotNull String parameter) {
      String text = lexeme.getText();
      // Table values skip the base processing and are split into schema and table parts, schema
      // values get base processing and then identifier quoting, and other values get base
      // processing only.
      boolean isTable = ArrayUtil.contains(text, CommonPgArguments.TABLE);
      boolean isSchema = ArrayUtil.contains(text, CommonPgArguments.SCHEMA);
      String result = isTable ? processTable(parameter) : isSchema ? processSimple(super.process(lexeme, parameter)) : super.process(lexeme, parameter);

      return result;
    }

    private static @NotNull String processTable(@NotNull String parameter) {
      // The value is unescaped and split on dots outside quotes; only an exact two-part name is
      // treated as schema.table, so Public.orders becomes "Public".orders, while one part or three
      // or more fall back to quoting the raw value whole.
      List<String> list = StringUtil.splitHonorQuotes(DbCliUtil.unescapeAll(parameter), '.');
      if (list.size() != 2) {
        return processSimple(parameter);
      }
      String result = processSimple(list.get(0)) + "." + processSimple(list.get(1));

      return result;
    }

    private static @NotNull String processSimple(@NotNull String parameter) {
      // Inner quotes are doubled, the SQL way of embedding a quote in a quoted identifier.
      String unquoted = StringUtil.unquoteString(parameter).replaceAll("\"", "\"\"");
      String processed = SystemInfo.isWindows ? windowsArg(unquoted) : unquoted;
      // A name stays bare only when it was unquoted and already lower case, since unquoted
      // identifiers fold to lower case: orders stays orders, but MyTable becomes "MyTable".
      String result =
        !StringUtil.isQuotedString(parameter) && StringUtil.equals(parameter, StringUtil.toLowerCase(parameter)) ? processed : StringUtil.wrapWithDoubleQuote(processed);

      return result;
    }
  }

  @Override
  public @NotNull CliSubstitutor getSubstitutor() {
    return new CliSubstitutorBase(this, List.of(TIMESTAMP_PLACEHOLDER, DATA_SOURCE_PLACEHOLDER, new DatabasePlaceholder(CommonPgCliArguments.DATABASE)));
  }
}
