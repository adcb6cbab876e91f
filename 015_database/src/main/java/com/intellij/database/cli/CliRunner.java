package com.intellij.database.cli;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataAuditors;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.database.util.DbUIUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the command of the tool's dialog in the background: the data source's host, port, user (and password, in the tool's
 * environment variable) added by {@link CliCredentialsManager}, the process started on the run target, its output printed as it comes.
 */
public class CliRunner {
  private static final Logger LOG = Logger.getInstance(CliRunner.class);

  private final Project myProject;
  private final LocalDataSource myDataSource;
  private final CliConfiguration myConfiguration;
  private final List<String> myParameterizable;
  private final String myCommand;
  private final CliRunTarget myRunTarget;
  private final WSLDistribution myWslDistribution;

  public CliRunner(@NotNull Project project,
                   @NotNull LocalDataSource dataSource,
                   @NotNull CliConfiguration configuration,
                   @NotNull List<String> parameterizable,
                   @NotNull String command,
                   @NotNull CliRunTarget runTarget,
                   @Nullable WSLDistribution wslDistribution) {
    myProject = project;
    myDataSource = dataSource;
    myConfiguration = configuration;
    myParameterizable = parameterizable;
    myCommand = command;
    myRunTarget = runTarget;
    myWslDistribution = wslDistribution;
  }

  public void run() {
    new Task.Backgroundable(myProject, myConfiguration.getOperation().getTaskTitle(), true) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        runProcess(indicator);
      }
    }.queue();
  }

  /** Runs the tool to its end; false when it could not start or failed. */
  boolean runProcess(@NotNull ProgressIndicator indicator) {
    Pair<String, String> commandAndPassword;
    try (CliCredentialsManager credentials = new CliCredentialsManager(myDataSource, myConfiguration, myProject, myCommand)) {
      commandAndPassword = credentials.getCommandAndPassword(myRunTarget);
    }
    CliConfiguration.CliBuilderContext context = new CliConfiguration.CliBuilderContext(
      myDataSource, myParameterizable, commandAndPassword.first, commandAndPassword.second, myRunTarget, myWslDistribution);
    CliConfiguration.CliBuilder builder = myConfiguration.getCliBuilder(myProject);
    CliConfiguration.CliProcessInfo info = builder.build(context);
    CliConfiguration.CliNotificationManager notifications = builder.getNotificationManager();
    DataAuditors.PrintingAdapter output = new DataAuditors.PrintingAdapter() {
      @Override
      public void rawPrint(@NotNull String text, @NotNull ConsoleViewContentType type) {
        LOG.info(myConfiguration.getName() + ": " + StringUtil.trimTrailing(text));
      }
    };
    notifications.start(indicator, myDataSource);
    OSProcessHandler handler;
    try {
      handler = new OSProcessHandler(info.processStarter().start(), info.commandLine().getCommandLineString());
    }
    catch (ExecutionException e) {
      DbUIUtil.createNotification(myDataSource, e.getMessage(), NotificationType.ERROR, "CliRunner.start.failed").notify(myProject);
      return false;
    }
    builder.primeProcess(handler, info.commandLine(), context);
    // the command as it runs comes first, then the tool's output
    notifications.update(indicator, output, info.command(), com.intellij.execution.process.ProcessOutputTypes.SYSTEM);
    handler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        notifications.update(indicator, output, event.getText(), outputType);
      }
    });
    handler.startNotify();
    while (!handler.waitFor(100)) {
      if (indicator.isCanceled()) handler.destroyProcess();
    }
    Integer exitCode = handler.getExitCode();
    boolean cancelled = indicator.isCanceled();
    String file = myConfiguration.getFileParameterSearcher().search(info.command(), myParameterizable);
    notifications.finished(file == null ? "" : StringUtil.unquoteString(file), output, cancelled);
    if (exitCode == null || exitCode != 0) {
      LOG.warn(myConfiguration.getName() + " exited with " + exitCode);
      return false;
    }
    return !cancelled;
  }
}
