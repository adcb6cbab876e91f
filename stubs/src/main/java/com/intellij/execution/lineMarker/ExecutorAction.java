// Stand-in for the host platform: the run actions of a run marker.
package com.intellij.execution.lineMarker;

import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.ConfigurationFromContext;
import com.intellij.execution.actions.RunConfigurationProducer;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

/** Runs, with one executor, the configuration the first producer makes for the marker's element. */
public final class ExecutorAction extends AnAction {
  private final Executor myExecutor;

  private ExecutorAction(Executor executor) {
    super(executor.getId());
    myExecutor = executor;
  }

  /** An action per executor (run, debug), for the marker of that order on its element. */
  public static AnAction[] getActions(int order) {
    return new AnAction[]{new ExecutorAction(DefaultRunExecutor.getRunExecutorInstance()),
      new ExecutorAction(DefaultDebugExecutor.getDebugExecutorInstance())};
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    ConfigurationContext context = ConfigurationContext.getFromContext(e.getDataContext(), e.getPlace());
    for (RunConfigurationProducer<?> producer : RunConfigurationProducer.EP_NAME.getExtensionList()) {
      ConfigurationFromContext made = producer.findOrCreateConfigurationFromContext(context);
      if (made == null) continue;
      RunnerAndConfigurationSettings settings = made.getConfigurationSettings();
      ExecutionUtil.doRunConfiguration(settings, myExecutor, null, null, e.getDataContext());
      return;
    }
  }
}
