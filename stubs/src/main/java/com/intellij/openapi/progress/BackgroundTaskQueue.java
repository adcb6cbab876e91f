// Stand-in for the host platform.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.util.concurrent.ExecutorService;

/** Runs background tasks one after another, each on a pooled thread, its callbacks on the UI thread. */
public class BackgroundTaskQueue {
  private final ExecutorService myExecutor;

  public BackgroundTaskQueue(Project project, String title) {
    myExecutor = AppExecutorUtil.createBoundedApplicationPoolExecutor(title, 1);
  }

  public void run(Task.Backgroundable task, ModalityState modality, ProgressIndicator indicator) {
    myExecutor.execute(() -> {
      Throwable error = null;
      try {
        ProgressManager.getInstance().runProcess(() -> task.run(indicator), indicator);
      }
      catch (ProcessCanceledException ignored) {
      }
      catch (Throwable t) {
        error = t;
      }
      Throwable failure = error;
      ApplicationManager.getApplication().invokeLater(() -> {
        try {
          if (failure != null) task.onThrowable(failure);
          else if (indicator.isCanceled()) task.onCancel();
          else task.onSuccess();
        }
        finally {
          task.onFinished();
        }
      });
    });
  }
}
