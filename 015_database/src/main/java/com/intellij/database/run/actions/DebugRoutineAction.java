package com.intellij.database.run.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.DbmsExtension;
import com.intellij.database.console.runConfiguration.DatabaseScriptRunConfiguration;
import com.intellij.database.console.runConfiguration.DatabaseScriptRunConfigurationOptions;
import com.intellij.database.console.runConfiguration.DatabaseScriptRunConfigurationType;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.GridDataRequest;
import com.intellij.database.editor.PerformRoutineFromFileActionBase;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.ObjectPath;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.runners.ExecutionUtil;
import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Debugs the routine of a routine's source file: its call runs as a database script (on the routine's data source, in its
 * schema) with the Debug executor, whose runner for database scripts is the SQL debugger. Offered where the database system
 * has a debugger ({@code com.intellij.database.debuggerFacade}).
 */
public class DebugRoutineAction extends PerformRoutineFromFileActionBase {
  private static final DbmsExtension<Object> DEBUGGERS = new DbmsExtension<>("com.intellij.database.debuggerFacade");

  public DebugRoutineAction() {
    super(DatabaseBundle.messagePointer("action.DatabaseView.DebugRoutine.procedure.text"),
          DatabaseBundle.messagePointer("action.DatabaseView.DebugRoutine.function.text"));
  }

  @Override
  protected boolean isAvailable(@NotNull ActionData data) {
    return super.isAvailable(data) && DEBUGGERS.forDbms(data.dataSource.getDbms()) != null;
  }

  @Override
  protected @NotNull RequestRunner getRunner(@NotNull ActionData actionData) {
    return (owner, request) -> debug(actionData, request);
  }

  private static void debug(@NotNull ActionData data, @NotNull GridDataRequest request) {
    String text = scriptOf(request);
    if (text == null) return;
    ObjectPath schema = request instanceof DataRequest.CallRequest call && call.searchPath != null ? call.searchPath.getCurrent() : null;
    RunnerAndConfigurationSettings settings = RunManager.getInstance(data.dataSource.getProject())
      .createConfiguration(data.routine.getName(), DatabaseScriptRunConfigurationType.Companion.getInstance());
    DatabaseScriptRunConfigurationOptions options = ((DatabaseScriptRunConfiguration)settings.getConfiguration()).getOptions();
    options.setMode(DatabaseScriptRunConfigurationOptions.Mode.TEXT);
    options.setText(text);
    options.getTargets().add(new DatabaseScriptRunConfigurationOptions.Target(DbImplUtilCore.getLocalDataSource(data.dataSource).getUniqueId(),
                                                                                schema == null ? null : schema.serialize()));
    ExecutionUtil.runConfiguration(settings, DefaultDebugExecutor.getDebugExecutorInstance());
  }

  /** The statements of the routine's call request, one script. */
  private static @Nullable String scriptOf(@NotNull GridDataRequest request) {
    if (request instanceof DataRequest.CallRequest call) {
      return StringUtil.join(call.statements, DataRequest.CallRequest.Statement::text, ";\n");
    }
    return request instanceof DataRequest.QueryRequest query ? query.getQuery() : null;
  }
}
