// Stand-in for the host platform.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ExecutionUtil;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Ref;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.messages.Topic;

/** Starts the runs of a project: tells EXECUTION_TOPIC of each step, shows what a run gives and starts its process. */
@Service(Service.Level.PROJECT)
public final class ExecutionManager {
  @Topic.ProjectLevel
  public static final Topic<ExecutionListener> EXECUTION_TOPIC = new Topic<>("configuration executed", ExecutionListener.class);

  private final Project project;

  public ExecutionManager(Project project) {
    this.project = project;
  }

  public static ExecutionManager getInstance(Project project) {
    return project.getService(ExecutionManager.class);
  }

  /**
   * Runs the configuration's before-run steps, then the starter on the event thread; the content it gives is shown and
   * its process started, or the run did not start. Called on the event thread, all of it goes on on a pooled thread.
   */
  public void startRunProfile(ExecutionEnvironment environment, ThrowableComputable<RunContentDescriptor, ExecutionException> starter)
    throws ExecutionException {
    startRunProfileWithPromise(environment, () -> org.jetbrains.concurrency.Promises.resolvedPromise(starter.compute()));
  }

  /** As {@link #startRunProfileWithPromise}, for a starter written as a Kotlin function. */
  public void startRunProfile(ExecutionEnvironment environment,
                              kotlin.jvm.functions.Function0<? extends org.jetbrains.concurrency.Promise<RunContentDescriptor>> starter)
    throws ExecutionException {
    startRunProfileWithPromise(environment, () -> starter.invoke());
  }

  /** The same for a starter whose content comes later: on the event thread it gives a promise of it, which is waited for here. */
  public void startRunProfileWithPromise(ExecutionEnvironment environment,
                                         ThrowableComputable<org.jetbrains.concurrency.Promise<RunContentDescriptor>, ExecutionException> starter)
    throws ExecutionException {
    if (ApplicationManager.getApplication().isDispatchThread()) {
      ApplicationManager.getApplication().executeOnPooledThread(() -> {
        try {
          startRunProfileWithPromise(environment, starter);
        }
        catch (ExecutionException e) {
          ExecutionUtil.handleExecutionError(project, environment.getExecutor().getId(), environment.getRunProfile().getName(), e);
        }
      });
      return;
    }
    String executorId = environment.getExecutor().getId();
    ExecutionListener publisher = project.getMessageBus().syncPublisher(EXECUTION_TOPIC);
    publisher.processStartScheduled(executorId, environment);
    if (!executeBeforeRunTasks(environment)) {
      publisher.processNotStarted(executorId, environment);
      return;
    }
    publisher.processStarting(executorId, environment);
    RunContentDescriptor descriptor;
    try {
      Ref<org.jetbrains.concurrency.Promise<RunContentDescriptor>> result = new Ref<>();
      Ref<ExecutionException> failure = new Ref<>();
      ApplicationManager.getApplication().invokeAndWait(() -> {
        try {
          result.set(starter.compute());
        }
        catch (ExecutionException e) {
          failure.set(e);
        }
      });
      if (failure.get() != null) throw failure.get();
      try {
        descriptor = result.get() == null ? null : result.get().blockingGet(Integer.MAX_VALUE, java.util.concurrent.TimeUnit.SECONDS);
      }
      catch (java.util.concurrent.TimeoutException e) {
        throw new ExecutionException(e);
      }
      catch (RuntimeException e) {
        if (e.getCause() instanceof ExecutionException cause) throw cause;
        throw e;
      }
    }
    catch (ExecutionException | RuntimeException e) {
      publisher.processNotStarted(executorId, environment, e);
      throw e;
    }
    if (descriptor == null) {
      publisher.processNotStarted(executorId, environment);
      return;
    }
    RunContentManager.getInstance(project).showRunContent(environment.getExecutor(), descriptor);
    if (environment.getCallback() != null) environment.getCallback().processStarted(descriptor);
    ProcessHandler handler = descriptor.getProcessHandler();
    if (handler != null) {
      handler.addProcessListener(new ProcessListener() {
        @Override
        public void processWillTerminate(ProcessEvent event, boolean willBeDestroyed) {
          publisher.processTerminating(executorId, environment, handler);
        }

        @Override
        public void processTerminated(ProcessEvent event) {
          publisher.processTerminated(executorId, environment, handler, event.getExitCode());
        }
      });
      publisher.processStarted(executorId, environment, handler);
      if (!handler.isStartNotified()) handler.startNotify();
    }
  }

  /** Runs the environment's profile again with its runner (a run of it still going is not stopped here). */
  public void restartRunProfile(ExecutionEnvironment environment) {
    try {
      environment.getRunner().execute(environment);
    }
    catch (ExecutionException e) {
      ExecutionUtil.handleExecutionError(project, environment.getExecutor().getId(), environment.getRunProfile().getName(), e);
    }
  }

  /** Runs the enabled before-run steps in order; false as soon as one fails. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private boolean executeBeforeRunTasks(ExecutionEnvironment environment) {
    if (!(environment.getRunProfile() instanceof RunConfigurationBase<?> configuration)) return true;
    DataContext context = dataId -> CommonDataKeys.PROJECT.is(dataId) ? project : null;
    for (BeforeRunTask<?> task : configuration.getBeforeRunTasks()) {
      if (!task.isEnabled()) continue;
      BeforeRunTaskProvider provider = BeforeRunTaskProvider.getProvider(project, task.getProviderId());
      if (provider == null) continue;
      if (!provider.executeTask(context, configuration, environment, task)) return false;
    }
    return true;
  }
}
