package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.GenericProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.EventId1;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebugSessionListener;
import com.intellij.xdebugger.XDebuggerManager;

import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs and debugs C/C++ run profiles: a run shows the program in a console, a debug session gets the launcher's debug
 * process.
 */
public abstract class CidrRunner extends GenericProgramRunner<RunnerSettings> {
  private static final EventLogGroup GROUP = new EventLogGroup("cidr.run.launches", 1);
  private static final EventId1<String> LAUNCHED = GROUP.registerEvent("launched", EventFields.StringValidatedByCustomRule("type"));

  @Override
  public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
    return profile instanceof CidrRunProfile;
  }

  /** Records a launch of the configuration's type. */
  protected void triggerUsage(@Nullable RunnerAndConfigurationSettings settings) {
    if (settings == null || settings.getConfiguration().getType() == null) return;
    LAUNCHED.log(settings.getConfiguration().getType().getId());
  }

  /** The text of the action that starts the configuration with the executor; null keeps the executor's own. */
  public @Nullable String getStartActionText(@NotNull Executor executor, @NotNull RunConfiguration configuration) {
    return null;
  }

  /**
   * Starts a debug session of the state and gives its content: through the environment's runner when it is a C/C++ runner
   * (which may start its sessions its own way), else as a C/C++ runner does.
   */
  public static @Nullable RunContentDescriptor startDebugDescriptor(@NotNull CidrCommandLineState state,
                                                                     @NotNull ExecutionEnvironment environment,
                                                                     boolean muteBreakpoints) throws ExecutionException {
    XDebugSession session = environment.getRunner() instanceof CidrRunner runner
                            ? runner.startDebugSession(state, environment, muteBreakpoints)
                            : startSession(state, environment);
    return session != null ? session.getRunContentDescriptor() : null;
  }

  /** A debug session whose process the state's launcher makes; the listeners hear of it from the start. */
  public @Nullable XDebugSession startDebugSession(@NotNull CidrCommandLineState state,
                                                   @NotNull ExecutionEnvironment environment,
                                                   boolean muteBreakpoints,
                                                   XDebugSessionListener @NotNull ... listeners) throws ExecutionException {
    return startSession(state, environment, listeners);
  }

  private static @NotNull XDebugSession startSession(@NotNull CidrCommandLineState state,
                                                     @NotNull ExecutionEnvironment environment,
                                                     XDebugSessionListener @NotNull ... listeners) throws ExecutionException {
    XDebugSession session = XDebuggerManager.getInstance(environment.getProject()).startSession(environment, new XDebugProcessStarter() {
      @Override
      public @NotNull XDebugProcess start(@NotNull XDebugSession session) throws ExecutionException {
        for (XDebugSessionListener listener : listeners) {
          if (listener != null) session.addSessionListener(listener);
        }
        return startOffDispatchThread(() -> state.startDebugProcess(session));
      }
    });
    // the launcher's own actions (such as resetting the target) go to the session's toolbar
    List<AnAction> actions = new ArrayList<>();
    if (session.getConsoleView() != null && session.getDebugProcess().getProcessHandler() != null) {
      state.getLauncher().collectAdditionalActions(state, session.getDebugProcess().getProcessHandler(), session.getConsoleView(), actions);
    }
    if (!actions.isEmpty() && session.getUI() != null) {
      session.getUI().getOptions().setLeftToolbar(new DefaultActionGroup(actions), "DebuggerToolbar");
    }
    return session;
  }

  /**
   * Launchers make the debug process off the event dispatch thread (they start servers, wait for them and touch files);
   * the dispatch thread, when it asks, keeps dispatching events meanwhile, so what the launcher hands to it still runs.
   */
  private static @NotNull XDebugProcess startOffDispatchThread(@NotNull ThrowableComputable<XDebugProcess, ExecutionException> start)
    throws ExecutionException {
    if (!EventQueue.isDispatchThread()) return start.compute();
    CompletableFuture<XDebugProcess> result = new CompletableFuture<>();
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        result.complete(start.compute());
      }
      catch (Throwable e) {
        result.completeExceptionally(e);
      }
    });
    // a secondary loop may also end early: then another one dispatches until the process is made
    while (!result.isDone()) {
      SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
      result.whenComplete((process, error) -> EventQueue.invokeLater(loop::exit));
      loop.enter();
    }
    try {
      return result.join();
    }
    catch (CompletionException e) {
      if (e.getCause() instanceof ExecutionException cause) throw cause;
      throw new ExecutionException(e.getCause());
    }
  }
}
