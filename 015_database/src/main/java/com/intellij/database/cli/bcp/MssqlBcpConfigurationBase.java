/*
 * Shared setup for running the SQL Server bcp utility in the dump and restore flows. Subclasses
 * supply their argument groups and a property key, and this base wires in the server, login,
 * password and target-file arguments. It also describes the bcp flags for the UI and narrows the
 * selected objects to data tables. When a command is built, the port is folded into the host
 * before the base class renders the line, and -N is appended. Once the process starts, the builder
 * writes the password to its standard input.
 */
package com.intellij.database.cli.bcp;

import com.intellij.database.cli.CliArgumentGroup;
import com.intellij.database.cli.CliConfigurationBase;
import com.intellij.database.cli.DatabaseObjectsPreparer;
import com.intellij.database.model.DasTable;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class MssqlBcpConfigurationBase extends CliConfigurationBase {
  /**
   * Hands the base class the argument constants for server name, login, password and target file,
   * an empty string array, an empty string, the subclass's property key and the literal "bcp".
   */
  protected MssqlBcpConfigurationBase(@NotNull List<CliArgumentGroup<?>> groups, @NotNull String propertyKey) {
    super(groups,
          MssqlBcpArguments.SERVER_NAME,
          ArrayUtil.EMPTY_STRING_ARRAY,
          MssqlBcpArguments.LOGIN_ID,
          MssqlBcpArguments.PASSWORD,
          MssqlBcpArguments.TARGET_FILE,
          "",
          propertyKey,
          "bcp");
  }

  @Override
  public @NotNull Map<String, String> getInfoMap() {
    // A fresh HashMap is built on every call, so its iteration order has nothing to do with the
    // order of the put calls below. Each put call pairs a one-line description with a bcp argument
    // constant.
    Map<String, String> map = new HashMap<>();
    put(map, "File to load table or view data from", MssqlBcpArguments.SOURCE_FILE);
    put(map, "File to dump table or view data to", MssqlBcpArguments.TARGET_FILE);
    put(map, "File to dump query result to", MssqlBcpArguments.QUERY_TARGET_FILE);
    put(map, "Specifies the number of bytes, per network packet, sent to and from the server", MssqlBcpArguments.PACKET_SIZE);
    put(map, "Specifies the number of rows per batch of imported data", MssqlBcpArguments.BATCH_SIZE);
    put(map, "Performs the operation using a character data type", MssqlBcpArguments.CHAR);
    put(map, "Specifies the code page of the data in the data file", MssqlBcpArguments.CODEPAGE);
    put(map, "Specifies the database to connect to", MssqlBcpArguments.DATABASE_NAME);
    put(map, "Causes the instance name to be interpreted as a data source name (DSN)", MssqlBcpArguments.DSN);
    put(map, "Specifies the full path of an error file used to store any rows that the bcp utility can't transfer from the file to the database", MssqlBcpArguments.ERROR_FILE);
    put(map, "Specifies that identity value or values in the imported data file are to be used for the identity column", MssqlBcpArguments.IMPORT_IDENTITIES);
    put(map, "Specifies the full path of a format file", MssqlBcpArguments.FORMAT_FILE);
    put(map, "Specifies the number of the first row to export from a table or import from a data file", MssqlBcpArguments.FIRST_ROW);
    put(map, "Specifies that the user be authenticated using Azure Active Directory authentication", MssqlBcpArguments.AZURE_AD_AUTHENTICATION);
    put(map, "Specifies the hint or hints to be used during a bulk import of data into a table or view", MssqlBcpArguments.HINTS);
    put(map, "Specifies that empty columns should retain a null value during the operation, rather than have any default values for the columns inserted", MssqlBcpArguments.RETAIN_NULL_FOR_EMPTY_COLUMN);
    put(map, "Declares the application workload type when connecting to a server", MssqlBcpArguments.APPLICATION_INTENT);
    put(map, "Specifies a login timeout in seconds", MssqlBcpArguments.LOGIN_TIMEOUT);
    put(map, "Specifies the number of the last row to export from a table or import from a data file", MssqlBcpArguments.LAST_ROW);
    put(map, "Specifies the maximum number of syntax errors that can occur before the bcp operation is canceled", MssqlBcpArguments.MAX_ERRORS);
    put(map, "Performs the bulk-copy operation using the native (database) data types of the data", MssqlBcpArguments.USE_NATIVE_TYPES);
    put(map, "Performs the bulk-copy operation using the native (database) data types of the data for noncharacter data, and Unicode characters for character data", MssqlBcpArguments.USE_NATIVE_TYPES_AND_UNICODE);
    put(map, "Specifies the name of a file that receives output redirected from the command prompt", MssqlBcpArguments.OUTPUT_FILE);
    put(map, "Specifies the password for the login ID", MssqlBcpArguments.PASSWORD);
    put(map, "Specifies the row terminator", MssqlBcpArguments.ROW_TERMINATOR);
    put(map, "Specifies that currency, date, and time data is bulk copied into SQL Server using the regional format defined for the locale setting of the client computer", MssqlBcpArguments.REGIONAL);
    put(map, "Specifies the instance of SQL Server to which to connect", MssqlBcpArguments.SERVER_NAME);
    put(map, "Specifies the field terminator", MssqlBcpArguments.FIELD_TERMINATOR);
    put(map, "Specifies that the bcp utility connects to SQL Server with a trusted connection using integrated security", MssqlBcpArguments.TRUSTED_CONNECTION);
    put(map, "Specifies the login ID used to connect to SQL Server", MssqlBcpArguments.LOGIN_ID);
    put(map, "Performs the bulk-copy operation using data types from an earlier version of SQL Server", MssqlBcpArguments.LEGACY_TYPES);
    put(map, "Performs the bulk copy operation using Unicode characters", MssqlBcpArguments.NCHAR);
    return map;
  }

  @Override
  public @NotNull String getPartOfValidationOut() {
    return "bcp";
  }

  @Override
  public @NotNull CliSubstitutor getSubstitutor() {
    // A new substitutor is created on every call. It supports the timestamp and data-source
    // placeholders plus a table placeholder bound to the TABLE argument, and its default patterns
    // are the text of those three placeholders in list order.
    return new CliSubstitutorBase(this, List.of(TIMESTAMP_PLACEHOLDER, DATA_SOURCE_PLACEHOLDER, new TablePlaceholder(MssqlBcpCliArguments.TABLE))) {
      @Override
      public @NotNull Collection<String> getDefaultPatterns() {
        return ContainerUtil.map(mySupportedPlaceholders, placeholder -> placeholder.text);
      }
    };
  }

  @Override
  public @NotNull DatabaseObjectsPreparer getObjectsPreparer() {
    // Starts from the idle preparer and keeps only objects that DbImplUtilCore.isDataTable
    // accepts; tryCast turns anything that is not a DasTable into null first. It then chains
    // requireSingle.
    return DatabaseObjectsPreparer.idle()
      .filter(e -> DbImplUtilCore.isDataTable(ObjectUtils.tryCast(e, DasTable.class)))
      .requireSingle();
  }

  @Override
  public @NotNull String getCommand(@NotNull String command, @NotNull Parameters parameters) {
    // adjustParams merges the port into the host, the base class renders the command from the
    // adjusted parameters, and " -N" is appended unconditionally, so it always comes after every
    // other argument.
    return super.getCommand(command, adjustParams(parameters)) + " -N";
  }

  // the port is passed as part of the server name: "host,port"
  private static @NotNull Parameters adjustParams(@NotNull Parameters parameters) {
    // Example: host "db" with port 1433 becomes "db,1433", and a null host with port 1433 becomes
    // ",1433" through notNullize. When the port is null, the parameters are returned unchanged.
    if (parameters.port != null) {
      return parameters.withHost(StringUtil.notNullize(parameters.host) + "," + parameters.port);
    }
    return parameters;
  }

  @Override
  public @NotNull CliBuilder getCliBuilder(@NotNull Project project) {
    // Each call builds a new CliBuilderBase from this configuration's parameter processor,
    // operation, name, environment variable name and substitutor, and overrides only process
    // priming.
    return new CliBuilderBase(getParameterProcessor(), project, getOperation(), getName(), getEnvironmentVarName(), getSubstitutor()) {
      // writes the password to the process input
      @Override
      public void primeProcess(@NotNull OSProcessHandler handler, @NotNull GeneralCommandLine commandLine, @NotNull CliBuilderContext context) {
        OutputStream input = handler.getProcessInput();
        // Writes the password and a line separator, encoded with the command line's charset,
        // without autoflush. Leaving the try block closes the PrintWriter, which flushes it and
        // also closes the process input, so bcp reaches end of input after that one line.
        try (PrintWriter pw = new PrintWriter(input, false, commandLine.getCharset())) {
          pw.println(context.password());
        }
      }
    };
  }
}
