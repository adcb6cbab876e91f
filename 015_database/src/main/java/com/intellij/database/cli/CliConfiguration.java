/*
 * Defines the contract a database command-line tool must meet so the IDE can dump or restore a
 * data source with it. An implementation supplies the tool's identity, its validation and help
 * commands, and lexeme indicators for recognising credentials, host, port and SSL options in a
 * typed command. It also supplies the UI components, the final command text and a CliBuilder. That
 * builder turns a CliBuilderContext into a CliProcessInfo whose starter launches the process. A
 * CliNotificationManager reports progress and output for the run.
 */
package com.intellij.database.cli;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataAuditors;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CliConfiguration {
  /**
   * Each constant gives its own localized progress title and start message, so callers pick
   * wording from the operation rather than by testing which constant they hold.
   */
  enum Operation {
    DUMP {
      @Override
      @NotNull
      String getTaskTitle() {
        return DatabaseBundle.message("progress.title.dumping");
      }

      @Override
      @NlsContexts.ProgressText
      public String getStartText(String tool, String dsName) {
        // The tool name and data source name become the first and second arguments of the bundle
        // message.
        return DatabaseBundle.message("progress.text.dumping.with", tool, dsName);
      }
    },
    RESTORE {
      @Override
      @NotNull
      String getTaskTitle() {
        return DatabaseBundle.message("progress.title.restoring");
      }

      @Override
      @NlsContexts.ProgressText
      public String getStartText(String tool, String dsName) {
        return DatabaseBundle.message("progress.text.restoring.with", tool, dsName);
      }
    };

    @NlsContexts.ProgressTitle
    abstract @NotNull String getTaskTitle();

    @NlsContexts.ProgressText
    abstract @NotNull String getStartText(String tool, String dsName);
  }

  /**
   * Parameters grouped to pass them around.
   */
  class Parameters {
    /**
     * All six fields are public, mutable and may be null, since the constructor accepts null for
     * each.
     */
    public String username;
    public String host;
    public String port;
    public String sslCa;
    public String sslCert;
    public String sslKey;

    public Parameters(@Nullable String username, @Nullable String host, @Nullable String port,
                      @Nullable String sslCa, @Nullable String sslCert, @Nullable String sslKey) {
      this.username = username;
      this.host = host;
      this.port = port;
      this.sslCa = sslCa;
      this.sslCert = sslCert;
      this.sslKey = sslKey;
    }

    /**
     * Changes this instance in place and returns it rather than a copy, so every holder of the
     * same reference sees the new host.
     */
    public @NotNull Parameters withHost(@NotNull String host) {
      this.host = host;
      return this;
    }
  }

  @NotNull String getHelpCommand();
  @Nullable String getDefaultSearchPath();

  @NlsSafe
  @NotNull String getName();

  @NotNull String getPropertyKey();

  @NotNull String getValidationCommand();
  @NotNull String getPartOfValidationOut();

  @NotNull CliParameterSearcher getFileParameterSearcher();

  @NotNull LexemeIndicators getPasswordIndicators();
  @NotNull LexemeIndicators getUsernameIndicators();
  @NotNull LexemeIndicators getHostIndicators();
  @NotNull LexemeIndicators getPortIndicators();
  /**
   * Unlike the username, host, port and password getters, the three SSL indicator getters may
   * return null.
   */
  @Nullable LexemeIndicators getSslCaIndicators();
  @Nullable LexemeIndicators getSslCertIndicators();
  @Nullable LexemeIndicators getSslKeyIndicators();

  @NotNull CliParameterProcessor getParameterProcessor();
  @NotNull List<String> getParameterizableArguments();

  @NotNull Operation getOperation();
  @NotNull CliDialogValidator getValidator();
  @NotNull List<CliComponent> createComponents(@NotNull CliModel model);
  @NotNull Map<String, String> getInfoMap();

  /**
   * Receives the autocompletion list and returns the list to use, which need not be the same
   * instance.
   */
  @NotNull List<String> tweakAutocompletion(@NotNull List<String> result);

  @NotNull String sanitizeArguments(@NotNull Collection<DbElement> selection, @NotNull String beforeRunningPrompt);
  /**
   * Builds the command text from a file path and the grouped connection parameters, whose fields
   * may be null.
   */
  @NotNull String getCommand(@NotNull String filePath, @NotNull Parameters parameters);
  @NotNull DatabaseObjectsPreparer getObjectsPreparer();
  @NotNull CliBuilder getCliBuilder(@NotNull Project project);
  /**
   * May return null, unlike the builder and preparer above.
   */
  @Nullable CliSubstitutor getSubstitutor();

  interface CliSubstitutor {
    @NotNull String substitute(@NotNull CliConfiguration.CliBuilderContext context);
    @NotNull @NlsContexts.DetailedDescription String getDocumentation();
    @NotNull Collection<String> getDefaultPatterns();
  }

  /**
   * Carries everything a builder needs to construct a run: the password and WSL distribution may
   * be null, while the other four components may not.
   */
  record CliBuilderContext(@NotNull LocalDataSource dataSource,
                           @NotNull List<String> parameterizable,
                           @NotNull String command,
                           @Nullable String password,
                           @NotNull CliRunTarget runTarget,
                           @Nullable WSLDistribution wslDistribution) {
    /**
     * Keeps every component except the command, so a substitutor can rewrite the command without
     * rebuilding the data source, password or target.
     */
    public @NotNull CliBuilderContext copy(@NotNull String newCommand) {
      return new CliBuilderContext(dataSource(), parameterizable(), newCommand, password(), runTarget, wslDistribution());
    }
  }

  /**
   * Holds the prepared command line, its command string and a deferred starter, so building a
   * process and launching it are separate steps.
   */
  record CliProcessInfo(GeneralCommandLine commandLine, String command, CliProcessStarter processStarter) {}

  @FunctionalInterface
  interface CliProcessStarter {
    /**
     * @return a new started process
     * @throws ExecutionException if an exception occurs during starting
     */
    @NotNull
    Process start() throws ExecutionException;
  }

  interface CliBuilder {
    @NotNull CliProcessInfo build(@NotNull CliBuilderContext context);

    @NotNull CliNotificationManager getNotificationManager();

    /**
     * Receives the process handler together with the same kind of context that build accepts.
     */
    void primeProcess(@NotNull OSProcessHandler processHandler,
                      @NotNull GeneralCommandLine commandLine,
                      @NotNull CliBuilderContext context);
  }

  interface CliParameterProcessor {
    @NotNull String process(@NotNull CliLexeme lexeme, @NotNull String parameter);
  }

  interface CliNotificationManager {
    void start(@NotNull ProgressIndicator indicator, @NotNull DasDataSource dataSource);

    void update(@NotNull ProgressIndicator indicator,
                @NotNull DataAuditors.PrintingAdapter printingAdapter,
                @NlsContexts.ProgressDetails @NotNull String text,
                @NotNull Key processOutputType);

    /**
     * The boolean reports whether the run succeeded, and the run command is passed for display.
     */
    void finished(@NotNull String runCommand,
                  @NotNull DataAuditors.PrintingAdapter printingAdapter,
                  boolean success);
  }

  interface CliParameterSearcher {
    /**
     * Both methods scan one line against the oneToOne list. The first returns the matched text,
     * the second its position, and each returns null when nothing is found.
     */
    @Nullable String search(@NotNull String line, @NotNull List<String> oneToOne);
    @Nullable TextRange searchRange(@NotNull String line, @NotNull List<String> oneToOne);
  }
}
