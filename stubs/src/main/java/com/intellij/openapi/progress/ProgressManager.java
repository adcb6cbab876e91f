// Stand-in for the host platform.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;

import javax.swing.SwingUtilities;

/**
 * Runs tasks with progress indicators. The indicator of the running task is kept per thread; a background task runs on
 * a pooled thread, a modal one on the calling thread; onSuccess/onFinished run on the UI thread.
 */
public class ProgressManager {
  private static final ProgressManager INSTANCE = new com.intellij.openapi.progress.impl.CoreProgressManager() {};
  private static final ThreadLocal<ProgressIndicator> CURRENT = new ThreadLocal<>();

  public static ProgressManager getInstance() {
    return INSTANCE;
  }

  public static ProgressIndicator getGlobalProgressIndicator() {
    return CURRENT.get();
  }

  public static void checkCanceled() {
    ProgressIndicator indicator = CURRENT.get();
    if (indicator != null) indicator.checkCanceled();
  }

  public ProgressIndicator getProgressIndicator() {
    return CURRENT.get();
  }

  public boolean hasProgressIndicator() {
    return CURRENT.get() != null;
  }

  public void runProcess(Runnable process, ProgressIndicator indicator) {
    runProcess(() -> {
      process.run();
      return null;
    }, indicator);
  }

  public <T> T runProcess(Computable<T> process, ProgressIndicator indicator) {
    ProgressIndicator previous = CURRENT.get();
    if (indicator != null) {
      CURRENT.set(indicator);
      if (!indicator.isRunning()) indicator.start();
    }
    try {
      return process.compute();
    }
    finally {
      if (indicator != null) indicator.stop();
      CURRENT.set(previous);
    }
  }

  public void executeNonCancelableSection(Runnable runnable) {
    ProgressIndicator previous = CURRENT.get();
    CURRENT.remove();
    try {
      runnable.run();
    }
    finally {
      CURRENT.set(previous);
    }
  }

  public boolean runProcessWithProgressSynchronously(Runnable process, String title, boolean canBeCanceled, Project project) {
    if (!SwingUtilities.isEventDispatchThread()) {
      try {
        runProcess(process, new EmptyProgressIndicator());
        return true;
      }
      catch (ProcessCanceledException e) {
        return false;
      }
    }
    // called on the event thread, the process runs on a thread of its own while the event thread goes on dispatching events (as
    // under a modal progress), so that the process may wait for the event thread
    java.awt.EventQueue queue = java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue();
    java.awt.SecondaryLoop[] loop = {queue.createSecondaryLoop()};
    Throwable[] failure = new Throwable[1];
    java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
    Thread thread = new Thread(() -> {
      try {
        runProcess(process, new EmptyProgressIndicator());
      }
      catch (Throwable t) {
        failure[0] = t;
      }
      finally {
        done.set(true);
        SwingUtilities.invokeLater(() -> loop[0].exit());
      }
    }, title);
    thread.start();
    // a loop may end early (a nested one's end), so it is entered again until the process has ended
    while (true) {
      loop[0].enter();
      if (done.get()) break;
      loop[0] = queue.createSecondaryLoop();
    }
    if (failure[0] instanceof ProcessCanceledException) return false;
    if (failure[0] instanceof RuntimeException r) throw r;
    if (failure[0] instanceof Error e) throw e;
    return true;
  }

  public <T, E extends Exception> T runProcessWithProgressSynchronously(ThrowableComputable<T, E> process, String title,
                                                                         boolean canBeCanceled, Project project) throws E {
    ProgressIndicator previous = CURRENT.get();
    EmptyProgressIndicator indicator = new EmptyProgressIndicator();
    CURRENT.set(indicator);
    indicator.start();
    try {
      return process.compute();
    }
    finally {
      indicator.stop();
      CURRENT.set(previous);
    }
  }

  /** Runs the task on a pooled thread with that indicator, then tells it how it ended. */
  public void runProcessWithProgressAsynchronously(Task.Backgroundable task, ProgressIndicator indicator) {
    com.intellij.openapi.application.ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        runProcess(() -> task.run(indicator), indicator);
        task.onSuccess();
      }
      catch (ProcessCanceledException e) {
        task.onCancel();
      }
      catch (Throwable t) {
        task.onThrowable(t);
      }
      finally {
        task.onFinished();
      }
    });
  }

  public void run(Task task) {
    EmptyProgressIndicator indicator = new EmptyProgressIndicator();
    indicator.setText(task.getTitle());
    Runnable body = () -> {
      Throwable error = null;
      boolean canceled = false;
      try {
        runProcess(() -> task.run(indicator), indicator);
      }
      catch (ProcessCanceledException e) {
        canceled = true;
      }
      catch (Throwable t) {
        error = t;
      }
      boolean wasCanceled = canceled || indicator.isCanceled();
      Throwable failure = error;
      Runnable finish = () -> {
        try {
          if (failure != null) task.onThrowable(failure);
          else if (wasCanceled) task.onCancel();
          else task.onSuccess();
        }
        finally {
          task.onFinished();
        }
      };
      if (SwingUtilities.isEventDispatchThread()) finish.run();
      else ApplicationManager.getApplication().invokeLater(finish);
    };
    if (task.isModal()) body.run();
    else ApplicationManager.getApplication().executeOnPooledThread(body);
  }
}
