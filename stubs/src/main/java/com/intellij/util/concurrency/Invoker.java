// Stand-in for the host platform: runs tasks one after another on one thread (a background thread of its own, or the event thread).
package com.intellij.util.concurrency;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

import javax.swing.SwingUtilities;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

public abstract class Invoker implements Disposable {
  private volatile boolean myDisposed;

  protected Invoker(Disposable parent) {
    if (parent != null) Disposer.register(parent, this);
  }

  public static Invoker forEventDispatchThread(Disposable parent) {
    return new Invoker(parent) {
      @Override
      public boolean isValidThread() {
        return SwingUtilities.isEventDispatchThread();
      }

      @Override
      protected void offer(Runnable task) {
        SwingUtilities.invokeLater(task);
      }
    };
  }

  public static Invoker forBackgroundThreadWithoutReadAction(Disposable parent) {
    return new Background(parent);
  }

  public static Invoker forBackgroundThreadWithReadAction(Disposable parent) {
    return new Background(parent);
  }

  public static Invoker forBackgroundPoolWithReadAction(Disposable parent) {
    return new Background(parent);
  }

  public abstract boolean isValidThread();

  protected abstract void offer(Runnable task);

  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public void dispose() {
    myDisposed = true;
  }

  /** Runs the task on this invoker's thread, later. */
  public Promise<?> invoke(Runnable task) {
    return compute(() -> {
      task.run();
      return null;
    });
  }

  public Promise<?> invokeLater(Runnable task) {
    return invoke(task);
  }

  /** Runs the task now when called on this invoker's thread, else later on it. */
  public Promise<?> runOrInvokeLater(Runnable task) {
    if (isValidThread()) {
      task.run();
      return org.jetbrains.concurrency.Promises.resolvedPromise();
    }
    return invoke(task);
  }

  public <T> Promise<T> compute(Supplier<? extends T> supplier) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    if (myDisposed) {
      promise.setError("disposed");
      return promise;
    }
    offer(() -> {
      try {
        promise.setResult(supplier.get());
      }
      catch (Throwable e) {
        promise.setError(e);
      }
    });
    return promise;
  }

  private static final class Background extends Invoker {
    private final ExecutorService myExecutor;
    private volatile Thread myThread;

    Background(Disposable parent) {
      super(parent);
      myExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Invoker");
        t.setDaemon(true);
        myThread = t;
        return t;
      });
    }

    @Override
    public boolean isValidThread() {
      return Thread.currentThread() == myThread;
    }

    @Override
    protected void offer(Runnable task) {
      myExecutor.execute(task);
    }

    @Override
    public void dispose() {
      super.dispose();
      myExecutor.shutdown();
    }
  }
}
