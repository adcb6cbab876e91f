// Stand-in for the host platform: runs requests after a delay, on a pooled thread or the event thread; requests can be cancelled.
package com.intellij.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.util.Disposer;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Alarm implements Disposable {
  public enum ThreadToUse { SWING_THREAD, POOLED_THREAD }

  private static final ScheduledExecutorService SCHEDULER = Executors.newScheduledThreadPool(2, r -> {
    Thread t = new Thread(r, "Alarm");
    t.setDaemon(true);
    return t;
  });
  private final ThreadToUse myThread;
  private final List<Request> myRequests = new ArrayList<>();
  private volatile boolean myDisposed;

  private final class Request implements Runnable {
    final Runnable task;
    ScheduledFuture<?> future;

    Request(Runnable task) {
      this.task = task;
    }

    @Override
    public void run() {
      synchronized (myRequests) {
        if (!myRequests.remove(this) || myDisposed) return;
      }
      if (myThread == ThreadToUse.SWING_THREAD) SwingUtilities.invokeLater(() -> {
        if (!myDisposed) task.run();
      });
      else task.run();
    }
  }

  public Alarm() {
    this(ThreadToUse.SWING_THREAD);
  }

  public Alarm(Disposable parentDisposable) {
    this(ThreadToUse.SWING_THREAD, parentDisposable);
  }

  public Alarm(ThreadToUse threadToUse) {
    myThread = threadToUse;
  }

  public Alarm(ThreadToUse threadToUse, Disposable parentDisposable) {
    this(threadToUse);
    if (parentDisposable != null) Disposer.register(parentDisposable, this);
  }

  public Alarm(JComponent activationComponent, Disposable parent) {
    this(ThreadToUse.SWING_THREAD, parent);
  }

  public void addRequest(Runnable request, long delayMillis) {
    if (myDisposed) return;
    Request r = new Request(request);
    synchronized (myRequests) {
      myRequests.add(r);
      r.future = SCHEDULER.schedule(r, Math.max(0, delayMillis), TimeUnit.MILLISECONDS);
    }
  }

  public void addRequest(Runnable request, int delayMillis) {
    addRequest(request, (long)delayMillis);
  }

  public void addRequest(Runnable request, int delayMillis, ModalityState modalityState) {
    addRequest(request, (long)delayMillis);
  }

  public void addRequest(Runnable request, int delayMillis, boolean runWithActiveFrameOnly) {
    addRequest(request, (long)delayMillis);
  }

  public void addComponentRequest(Runnable request, int delayMillis) {
    addRequest(request, (long)delayMillis);
  }

  public int cancelAllRequests() {
    synchronized (myRequests) {
      int count = myRequests.size();
      for (Request r : myRequests) if (r.future != null) r.future.cancel(false);
      myRequests.clear();
      return count;
    }
  }

  public boolean cancelRequest(Runnable request) {
    synchronized (myRequests) {
      for (Request r : myRequests) {
        if (r.task == request) {
          if (r.future != null) r.future.cancel(false);
          myRequests.remove(r);
          return true;
        }
      }
      return false;
    }
  }

  public int getActiveRequestCount() {
    synchronized (myRequests) {
      return myRequests.size();
    }
  }

  public boolean isEmpty() {
    return getActiveRequestCount() == 0;
  }

  /** The first request waiting to run, or null. */
  public Runnable getRequest() {
    synchronized (myRequests) {
      return myRequests.isEmpty() ? null : myRequests.get(0).task;
    }
  }

  /** Runs the waiting requests now, on this thread (tests). */
  public void drainRequestsInTest() {
    List<Request> requests;
    synchronized (myRequests) {
      requests = new ArrayList<>(myRequests);
      cancelAllRequests();
    }
    for (Request r : requests) r.task.run();
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public void dispose() {
    myDisposed = true;
    cancelAllRequests();
  }
}
