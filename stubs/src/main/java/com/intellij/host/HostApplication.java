// Stand-in for the host platform.
package com.intellij.host;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.util.Computable;

import javax.swing.SwingUtilities;
import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/** The application: its services, its message bus, the event thread, a thread pool and one read/write lock. */
public final class HostApplication extends HostComponentManager implements Application, com.intellij.openapi.application.ex.ApplicationEx {
  private static final HostApplication INSTANCE = new HostApplication();
  private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "pooled");
    t.setDaemon(true);
    return t;
  });
  private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

  public static HostApplication getInstance() {
    return INSTANCE;
  }

  @Override
  protected String serviceTag() {
    return "applicationService";
  }

  @Override
  protected List<PluginRegistry.Registration> declaredListeners() {
    return PluginRegistry.getInstance().applicationListeners;
  }

  @Override
  public void invokeLater(Runnable runnable) {
    SwingUtilities.invokeLater(runnable);
  }

  @Override
  public void invokeAndWait(Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      SwingUtilities.invokeAndWait(runnable);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    catch (java.lang.reflect.InvocationTargetException e) {
      throw e.getCause() instanceof RuntimeException re ? re : new RuntimeException(e.getCause());
    }
  }

  @Override
  public boolean isDispatchThread() {
    return SwingUtilities.isEventDispatchThread();
  }

  @Override
  public Future<?> executeOnPooledThread(Runnable runnable) {
    return pool.submit(runnable);
  }

  @Override
  public void runReadAction(Runnable runnable) {
    runReadAction(() -> {
      runnable.run();
      return null;
    });
  }

  @Override
  public <T> T runReadAction(Computable<T> computable) {
    lock.readLock().lock();
    try {
      return computable.compute();
    }
    finally {
      lock.readLock().unlock();
    }
  }

  @Override
  public void runWriteAction(Runnable runnable) {
    if (lock.getReadHoldCount() > 0) {
      runnable.run();
      return;
    }
    lock.writeLock().lock();
    try {
      runnable.run();
    }
    finally {
      lock.writeLock().unlock();
    }
  }

  @Override
  public boolean isUnitTestMode() {
    return Boolean.getBoolean("idea.is.unit.test");
  }

  @Override
  public boolean isHeadlessEnvironment() {
    return GraphicsEnvironment.isHeadless();
  }

  @Override
  public void exit(boolean force, boolean exitConfirmed) {
    com.intellij.openapi.util.Disposer.dispose(this);
    System.exit(0);
  }

  public boolean isReadAccessAllowed() {
    return lock.getReadHoldCount() > 0 || lock.isWriteLockedByCurrentThread();
  }

  public boolean isWriteAccessAllowed() {
    return lock.isWriteLockedByCurrentThread();
  }
}
