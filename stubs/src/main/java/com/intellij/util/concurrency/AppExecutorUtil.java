// Stand-in for the host platform: the application's thread pools.
package com.intellij.util.concurrency;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class AppExecutorUtil {
  private static final ExecutorService APP = Executors.newCachedThreadPool(factory("ApplicationImpl pooled thread"));
  private static final ScheduledExecutorService SCHEDULED = Executors.newScheduledThreadPool(2, factory("AppScheduledExecutorService"));

  private AppExecutorUtil() {}

  private static ThreadFactory factory(String name) {
    AtomicInteger n = new AtomicInteger();
    return r -> {
      Thread t = new Thread(r, name + " " + n.incrementAndGet());
      t.setDaemon(true);
      return t;
    };
  }

  public static ExecutorService getAppExecutorService() {
    return APP;
  }

  public static ScheduledExecutorService getAppScheduledExecutorService() {
    return SCHEDULED;
  }

  public static ExecutorService createBoundedApplicationPoolExecutor(String name, int maxThreads) {
    return Executors.newFixedThreadPool(maxThreads, factory(name));
  }

  public static ExecutorService createBoundedApplicationPoolExecutor(String name, int maxThreads, boolean changeThreadName) {
    return createBoundedApplicationPoolExecutor(name, maxThreads);
  }

  public static ScheduledExecutorService createBoundedScheduledExecutorService(String name, int maxThreads) {
    return Executors.newScheduledThreadPool(maxThreads, factory(name));
  }
}
