// Stand-in for the host platform: the progress manager's running of tasks under indicators.
package com.intellij.openapi.progress.impl;

import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;

public abstract class CoreProgressManager extends ProgressManager {
  public static CoreProgressManager getInstance() {
    return (CoreProgressManager)ProgressManager.getInstance();
  }

  /** Runs the task's run on a pooled thread under the indicator, then its success or cancel on the event thread. */
  public void runProcessWithProgressAsynchronously(Task.Backgroundable task, ProgressIndicator indicator, Runnable continuation,
                                                   ModalityState modalityState) {
    Thread t = new Thread(() -> {
      Throwable error = null;
      try {
        task.run(indicator);
      }
      catch (Throwable e) {
        error = e;
      }
      Throwable failure = error;
      com.intellij.openapi.application.ApplicationManager.getApplication().invokeLater(() -> {
        if (failure != null) task.onThrowable(failure);
        else if (indicator.isCanceled()) task.onCancel();
        else task.onSuccess();
        task.onFinished();
        if (continuation != null) continuation.run();
      });
    }, task.getTitle());
    t.setDaemon(true);
    t.start();
  }

  public <T> T executeNonCancelableSection(java.util.function.Supplier<T> computation) {
    return computation.get();
  }

  public void executeNonCancelableSection(Runnable computation) {
    computation.run();
  }
}
