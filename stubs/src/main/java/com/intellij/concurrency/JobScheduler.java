// Stand-in for the host platform: the application's scheduler of delayed and periodic tasks.
package com.intellij.concurrency;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class JobScheduler {
  private static final ScheduledExecutorService SCHEDULER = Executors.newScheduledThreadPool(2, r -> {
    Thread thread = new Thread(r, "JobScheduler");
    thread.setDaemon(true);
    return thread;
  });

  private JobScheduler() {}

  public static ScheduledExecutorService getScheduler() {
    return SCHEDULER;
  }
}
