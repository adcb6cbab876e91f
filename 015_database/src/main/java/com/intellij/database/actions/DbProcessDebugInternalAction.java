/*
 * Restarts the driver process of the selected local data source with a Java debug agent enabled,
 * so a debugger can attach to it. The action is visible only when the selected data source
 * resolves to a local one. It is enabled only while the first active run configuration for that
 * source has no debug options. Running it starts a background task that releases the current
 * driver and waits for the release to finish. The task then takes the default run configuration,
 * appends the debug agent to its VM parameters, and requests the driver again.
 */
package com.intellij.database.actions;

import com.intellij.database.console.JdbcDriverManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbDataSourceImpl;
import com.intellij.database.run.ConsoleRunConfiguration;
import com.intellij.database.util.DbImplUtil;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.net.NetUtils;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbProcessDebugInternalAction extends DumbAwareAction {
  private static final Logger LOG = Logger.getInstance(DbProcessDebugInternalAction.class);

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    DbDataSourceImpl dbDataSource = FillDbFilesCacheInternalAction.getDataSource(e.getDataContext());
    LocalDataSource ds = DbImplUtil.getMaybeLocalDataSource(dbDataSource);
    boolean hasLocalDataSource = ds != null;
    e.getPresentation().setVisible(hasLocalDataSource);
    // Disabled once the running process already carries jdwp options, so a process that can
    // already be debugged is not offered again.
    e.getPresentation().setEnabled(hasLocalDataSource && !hasDebugOptions(dbDataSource));
  }

  /**
   * Looks only at the first active run configuration. An empty list gives null, which counts as
   * having no debug options.
   */
  private static boolean hasDebugOptions(@Nullable DbDataSource dbDataSource) {
    LocalDataSource ds = DbImplUtil.getMaybeLocalDataSource(dbDataSource);
    if (ds != null && dbDataSource != null) {
      JdbcDriverManager dm = JdbcDriverManager.getDriverManager(dbDataSource.getProject());
      List<ConsoleRunConfiguration> rc = dm.getActiveConfigurations(ds);
      return hasDebugOptions(ContainerUtil.getFirstItem(rc));
    }
    return false;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    LocalDataSource ds = DbImplUtil.getMaybeLocalDataSource(FillDbFilesCacheInternalAction.getDataSource(e.getDataContext()));
    if (ds == null) return;
    JdbcDriverManager dm = JdbcDriverManager.getDriverManager(e.getProject());
    // The false argument makes this background task not cancellable.
    new Task.Backgroundable(e.getProject(), StringUtil.notNullize(getTemplateText()), false) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        try {
          indicator.setText("Terminating existing processes");
          // Blocks on get() so the old process is fully released before a new one is configured
          // and started.
          dm.releaseDriver(ds, null).get();
          ConsoleRunConfiguration rc = dm.getDefaultRunConfiguration(ds, null);
          setUpForDebug(rc);
          indicator.setText("Waiting for debugger to attach");
          // Starts the driver with the debug-enabled configuration. Because of suspend=y, the new
          // JVM waits for a debugger to attach before it runs.
          dm.getDriver(ds, rc);
        }
        catch (Throwable t) {
          // Any failure in this sequence is logged as an error and ends the task.
          LOG.error(t);
        }
      }
    }.queue();
  }

  public static void setUpForDebug(ConsoleRunConfiguration rc) {
    // Returns early when jdwp already appears in the VM parameters, so the agent is never appended
    // twice.
    if (hasDebugOptions(rc)) return;
    try {
      int port = NetUtils.findAvailableSocketPort();
      // Listens on the loopback interface only, for example "address=127.0.0.1:5005" when 5005 is the port found free.
      rc.VM_PARAMETERS += " -agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=127.0.0.1:" + port;
    }
    catch (IOException e) {
      // findAvailableSocketPort reports failure with IOException, which is rethrown here as an
      // unchecked AssertionError.
      throw new AssertionError(e);
    }
  }

  private static boolean hasDebugOptions(@Nullable ConsoleRunConfiguration rc) {
    // A plain substring test: any VM parameter text containing jdwp counts as debug options, and a
    // null configuration counts as none.
    return rc != null && rc.VM_PARAMETERS.contains("jdwp");
  }
}
