// Stand-in for the host platform.
package com.intellij.util;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class ConcurrencyUtil {
  private ConcurrencyUtil() {
  }

  /** An executor of one daemon thread of that name, which runs the tasks in order. */
  public static java.util.concurrent.ThreadPoolExecutor newSingleThreadExecutor(String name) {
    return new java.util.concurrent.ThreadPoolExecutor(1, 1, 0, java.util.concurrent.TimeUnit.MILLISECONDS, new java.util.concurrent.LinkedBlockingQueue<>(), runnable -> {
      Thread thread = new Thread(runnable, name);
      thread.setDaemon(true);
      return thread;
    });
  }

  /** An executor that runs each task on the thread that submits it. */
  public static ExecutorService newSameThreadExecutorService() {
    return new AbstractExecutorService() {
      private volatile boolean myShutdown;

      @Override public void execute(Runnable command) { command.run(); }
      @Override public void shutdown() { myShutdown = true; }
      @Override public List<Runnable> shutdownNow() { myShutdown = true; return List.of(); }
      @Override public boolean isShutdown() { return myShutdown; }
      @Override public boolean isTerminated() { return myShutdown; }
      @Override public boolean awaitTermination(long timeout, TimeUnit unit) { return true; }
    };
  }
}
