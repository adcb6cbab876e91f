/*
 * Configures the mysql client for restore operations as one shared INSTANCE. It narrows the
 * selected database objects to data sources and schemas, and validates the input file and
 * password. It also describes mysql options for the info map and builds the process. MyBuilder
 * takes the input-file argument out of the command text and feeds that file to the process's
 * standard input. MyNotificationManager then shows the command with a "< file" suffix.
 * getNotificationManager reads the file that prebuild stored, so prebuild must run first; before
 * that, the manager receives null.
 */
package com.intellij.database.cli.restore.mysql;

import com.intellij.database.cli.CliConfiguration;
import com.intellij.database.cli.CliConfigurationBase;
import com.intellij.database.cli.CliDialogValidator;
import com.intellij.database.cli.DatabaseObjectsPreparer;
import com.intellij.database.cli.DbCliUtil;
import com.intellij.database.cli.LexemeIndicators;
import com.intellij.database.cli.MysqlConfigurationBase;
import com.intellij.database.cli.SimpleCliDialogValidator;
import com.intellij.database.cli.argument.CommonMysqlArguments;
import com.intellij.database.cli.argument.StringCliArgument;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.util.DasUtil;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MysqlConfiguration extends MysqlConfigurationBase {

  /**
   * The constructor is private, so this is the only instance.
   */
  public static final MysqlConfiguration INSTANCE = new MysqlConfiguration();

  private MysqlConfiguration() {
    super(MysqlArgumentsGroup.values(), DbCliUtil.INPUT, "MYSQL_RESTORE_KEY", "mysql");
  }

  @Override
  public @NotNull String getPartOfValidationOut() {
    return "mysql";
  }

  @Override
  public @Nullable String getDefaultSearchPath() {
    String path = super.getDefaultSearchPath();
    // Adds a "mysql" subdirectory to the inherited search path. For example, a base of
    // "/opt/tools" gives "/opt/tools/mysql" when the separator is "/". A null base stays null
    // instead of becoming "null/mysql".
    return path == null ? null : path + File.separator + "mysql";
  }

  @Override
  public @NotNull CliDialogValidator getValidator() {
    // Builds a new validator on each call from the input-file argument names and the common
    // password argument.
    return new SimpleCliDialogValidator(DbCliUtil.INPUT, CommonMysqlArguments.PASSWORD);
  }

  @Override
  public @NotNull DatabaseObjectsPreparer getObjectsPreparer() {
    // Steps run in chain order. When the selection is a single data source, an always-false filter
    // is applied and that branch finishes. Otherwise only data sources and schemas are kept, and
    // the result must not be empty. When the schema kind matches more than once, another
    // always-false filter is applied and the chain finishes.
    return super.getObjectsPreparer()
      .onlyIfSingleElement(o -> o instanceof DbDataSource)
      .filter(Conditions.alwaysFalse()).finish().endIf()
      .filter(o -> o instanceof DbDataSource || o.getKind() == ObjectKind.SCHEMA).requireNotEmpty()
      .onlyIfMoreThanOnce(DasUtil.byKind(ObjectKind.SCHEMA)).filter(Conditions.alwaysFalse()).finish().endIf()
      .finish();
  }

  @Override
  protected @NotNull StringCliArgument getPathArgument() {
    // Returning PATH gives the path argument its end-of-command placement and spaced prefix.
    return MysqlCliArguments.PATH;
  }

  @Override
  public @NotNull Map<String, String> getInfoMap() {
    // Starts from the inherited entries and adds one description per mysql client option through
    // the base put helper.
    Map<String, String> map = super.getInfoMap();

    put(map, "Only allow UPDATE and DELETE that uses keys", MysqlArguments.SAFE_UPDATES);
    put(map, "Enable clear text auth plugin", MysqlArguments.ENABLE_CLEARTEXT_PLUGIN);
    put(map, "Vertical output on narrow terminal", MysqlArguments.AUTO_VERTICAL_OUTPUT);
    put(map, "Don't write errors line numbers", MysqlArguments.SKIP_LINE_NUMBERS);
    put(map, "Don't write column names", MysqlArguments.SKIP_COLUMN_NAMES);
    put(map, "Disable auto rehashing", MysqlArguments.DISABLE_AUTO_REHASH);
    // Two different options share this description text, so the put helper receives the same
    // description with different arguments.
    put(map, "Disable auto rehashing", MysqlArguments.NO_AUTO_REHASH);
    put(map, "Enable named commands", MysqlArguments.NAMED_COMMANDS);
    put(map, "Display column type info", MysqlArguments.COLUMN_TYPE_INFO);
    put(map, "Ignore space after function name", MysqlArguments.IGNORE_SPACES);
    put(map, "Ignore non-default database statements", MysqlArguments.ONE_DATABASE);
    put(map, "Print program arguments", MysqlArguments.PRINT_DEFAULTS);
    put(map, "Print debug info", MysqlArguments.DEBUG_INFO);
    put(map, "Ignore SIGINT", MysqlArguments.SIGINT_IGNORE);
    put(map, "Flush after each query", MysqlArguments.UNBUFFERED);
    put(map, "Show warnings after each query", MysqlArguments.SHOW_WARNINGS);
    put(map, "Line numbers for errors", MysqlArguments.LINE_NUMBERS);
    put(map, "Print column names", MysqlArguments.COLUMN_NAMES);
    put(map, "Enable LOAD DATA LOCAL INFILE", MysqlArguments.LOCAL_INFILE);
    put(map, "Ignore option files", MysqlArguments.NO_DEFAULTS);
    put(map, "Disallows old protocol usage", MysqlArguments.SECURE_AUTH);
    put(map, "Turns on binary parsing mode", MysqlArguments.BINARY_MODE);
    put(map, "Preserve comments", MysqlArguments.COMMENTS);
    put(map, "Enable auto rehashing", MysqlArguments.AUTO_REHASH);
    put(map, "Use compression", MysqlArguments.COMPRESS);
    put(map, "Print debug info on exit", MysqlArguments.DEBUG_CHECK);
    put(map, "Database name", MysqlArguments.DATABASE);
    put(map, "Print query output vertically", MysqlArguments.VERTICAL);
    put(map, "Show help", MysqlArguments.HELP);
    put(map, "Turn off beep on error", MysqlArguments.NO_BEEP);
    put(map, "Log filtered commands to syslog", MysqlArguments.SYSLOG);
    put(map, "Reconnect on connection lost", MysqlArguments.RECONNECT);
    put(map, "Silent mode", MysqlArguments.SILENT);
    put(map, "Output in table format", MysqlArguments.TABLE);
    put(map, "Don't use history file", MysqlArguments.BATCH);
    put(map, "Debug mode", MysqlArguments.DEBUG);
    put(map, "Continue on SQL error", MysqlArguments.FORCE);
    put(map, "Don't cache result", MysqlArguments.QUICK);
    put(map, "HTML output", MysqlArguments.HTML);
    put(map, "Wait and retry if connection is down", MysqlArguments.WAIT);
    put(map, "XML output", MysqlArguments.XML);
    put(map, "Write fields without conversion", MysqlArguments.RAW);
    put(map, "Ready to handle expired password", MysqlArguments.CONNECT_EXPIRED_PASSWORD);
    put(map, "Read groups with concat group and suffix", MysqlArguments.DEFAULTS_GROUP_SUFFIX);
    put(map, "Default charset name", MysqlArguments.DEFAULT_CHARACTER_SET);
    put(map, "Read this file after global files", MysqlArguments.DEFAULTS_EXTRA_FILE);
    put(map, "Public RSA key path", MysqlArguments.PUBLIC_KEY_PATH);
    put(map, "Charset files directory", MysqlArguments.CHARACTER_SETS_DIR);
    put(map, "Connection timeout in seconds", MysqlArguments.CONNECT_TIMEOUT);
    put(map, "Default options file", MysqlArguments.DEFAULTS_FILE);
    put(map, "JOIN row count limit", MysqlArguments.MAX_JOIN_SIZE);
    put(map, "IP address to bind to", MysqlArguments.BIND_ADDRESS);
    put(map, "SQL to execute when connecting", MysqlArguments.INIT_COMMAND);
    put(map, "Client-side auth plugin", MysqlArguments.DEFAULT_AUTH);
    put(map, "SELECT row count limit", MysqlArguments.SELECT_LIMIT);
    put(map, "Parameter for server", MysqlArguments.SERVER_ARG);
    put(map, "Path to read from the login file", MysqlArguments.LOGIN_PATH);
    put(map, "Command to execute", MysqlArguments.EXECUTE);
    put(map, "Delimiter to use", MysqlArguments.DELIMITER);
    put(map, "Socket file", MysqlArguments.SOCKET);
    put(map, "Connection protocol to use", MysqlArguments.PROTOCOL);
    put(map, "Mysql prompt value", MysqlArguments.PROMPT);
    put(map, "Pager to use", MysqlArguments.PAGER);
    put(map, "Append everything into outfile", MysqlArguments.TEE);
    // These flags have no MysqlArguments constant and are passed as literal option strings.
    put(map, "Disable named commands", "--disable-named-commands");
    put(map, "Disable pager", "--disable-pager");
    put(map, "Disable reconnect", "--disable-reconnect");
    put(map, "Disable tee option", "--disable-tee");
    put(map, "Disable auto rehash", "--skip-auto-rehash");
    put(map, "Disable comments", "--skip-comments");
    // This description already appears above, paired here with a different flag.
    put(map, "Disable reconnect", "--skip-reconnect");
    put(map, "Statements to ignore for logging", MysqlArguments.HISTIGNORE);
    return map;
  }

  @Override
  public @NotNull List<String> getParameterizableArguments() {
    // Puts "-e" and "-S" before the inherited parameterizable arguments in the combined list.
    return ContainerUtil.concat(Arrays.asList("-e", "-S"), super.getParameterizableArguments());
  }

  @Override
  public @NotNull CliConfiguration.CliBuilder getCliBuilder(@NotNull Project project) {
    // Passes DbCliUtil.INPUT as the argument names that mark the input file, which MyBuilder
    // strips from the command and redirects to standard input.
    return new MyBuilder(getParameterProcessor(), project, getOperation(), getName(), getEnvironmentVarName(), DbCliUtil.INPUT);
  }

  @Override
  public @NotNull CliConfiguration.Operation getOperation() {
    // Fixed: this configuration only ever reports a restore operation.
    return CliConfiguration.Operation.RESTORE;
  }

  private static class MyBuilder extends CliConfigurationBase.CliBuilderBase {

    /**
     * Option names that identify the input-file argument in the command text.
     */
    private final String[] myFileArgs;
    /**
     * Set by prebuild and read later by getNotificationManager; null until prebuild runs.
     */
    private String myFile;

    MyBuilder(
      @NotNull CliConfiguration.CliParameterProcessor processor,
      @NotNull Project project,
      @NotNull CliConfiguration.Operation operation,
      @NotNull String name,
      @NotNull String envName,
      @NotNull String [] fileArgs) {
      super(processor, project, operation, name, envName, null);
      myFileArgs = fileArgs;
    }

    @Override
    protected @NotNull Pair<GeneralCommandLine, String> prebuild(@NotNull CliConfiguration.CliBuilderContext context) {
      // Finds the value of the input-file argument in the command. Objects.requireNonNull throws
      // if no value is found. The value is then cleaned using StringUtil.unquoteString, so a
      // quoted value such as "\"dump.sql\"" yields dump.sql.
      myFile = DbCliUtil.clearString(Objects.requireNonNull(DbCliUtil.getArgumentValue(context.command(), context.parameterizable(), myFileArgs)), StringUtil::unquoteString);
      LexemeIndicators fileIndicators = new LexemeIndicators(myFileArgs);
      // Removes the file argument and its value from the command text, because the file is passed
      // through standard input rather than as a command-line argument.
      String command = DbCliUtil.getCommandWithout(context.command(), fileIndicators);
      // The base builder works on a copy of the context that holds the reduced command.
      Pair<GeneralCommandLine, String> prebuild = super.prebuild(context.copy(command));
      // GeneralCommandLine.withInput makes the started process read its standard input from the
      // file. The second element of the base result is passed through unchanged.
      return Pair.create(prebuild.first.withInput(new File(myFile)), prebuild.second);
    }

    @Override
    public @NotNull CliConfiguration.CliNotificationManager getNotificationManager() {
      // Passes the file stored by the last prebuild call, so notifications show the file that was
      // actually used.
      return new MyNotificationManager(myProject, myOperation, myName, myFile);
    }
  }

  private static class MyNotificationManager extends CliConfigurationBase.CliNotificationManagerBase {

    private final String myFile;

    MyNotificationManager(
      @NotNull Project project,
      @NotNull CliConfiguration.Operation operation,
      @NotNull String name,
      @NotNull String file) {
      super(project, operation, name);
      myFile = file;
    }

    @Override
    protected @NotNull @NlsSafe String getCommandText(@NotNull String text) {
      // Renders the command as a shell-style input redirect. For example, "  mysql -u root db "
      // with file dump.sql becomes "mysql -u root db < dump.sql".
      return StringUtil.trim(text) + " < " + myFile;
    }
  }
}
