// Stand-in for the host platform.
package com.intellij.execution.process;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Drives one running process (or something like it) and tells listeners its output and its end. */
public abstract class ProcessHandler extends UserDataHolderBase {
  private final List<ProcessListener> listeners = new CopyOnWriteArrayList<>();
  private final CountDownLatch terminated = new CountDownLatch(1);
  private volatile boolean startNotified;
  private volatile boolean terminating;
  private volatile Integer exitCode;

  protected abstract void destroyProcessImpl();

  protected abstract void detachProcessImpl();

  public abstract boolean detachIsDefault();

  public abstract OutputStream getProcessInput();

  public void addProcessListener(ProcessListener listener) {
    listeners.add(listener);
  }

  public void addProcessListener(ProcessListener listener, Disposable parentDisposable) {
    listeners.add(listener);
    Disposer.register(parentDisposable, () -> listeners.remove(listener));
  }

  public void removeProcessListener(ProcessListener listener) {
    listeners.remove(listener);
  }

  public void startNotify() {
    if (startNotified) return;
    startNotified = true;
    ProcessEvent event = new ProcessEvent(this);
    for (ProcessListener l : listeners) l.startNotified(event);
  }

  public boolean isStartNotified() {
    return startNotified;
  }

  public void notifyTextAvailable(String text, Key outputType) {
    ProcessEvent event = new ProcessEvent(this, text);
    for (ProcessListener l : listeners) l.onTextAvailable(event, outputType);
  }

  public void destroyProcess() {
    if (!beginTermination(true)) return;
    destroyProcessImpl();
  }

  public void detachProcess() {
    if (!beginTermination(false)) return;
    detachProcessImpl();
  }

  private boolean beginTermination(boolean destroy) {
    synchronized (this) {
      if (terminating || isProcessTerminated()) return false;
      terminating = true;
    }
    ProcessEvent event = new ProcessEvent(this);
    for (ProcessListener l : listeners) l.processWillTerminate(event, destroy);
    return true;
  }

  protected void notifyProcessTerminated(int exitCode) {
    synchronized (this) {
      if (this.exitCode != null) return;
      this.exitCode = exitCode;
    }
    ProcessEvent event = new ProcessEvent(this, exitCode);
    for (ProcessListener l : listeners) l.processTerminated(event);
    terminated.countDown();
  }

  protected void notifyProcessDetached() {
    notifyProcessTerminated(0);
  }

  public boolean isProcessTerminating() {
    return terminating && !isProcessTerminated();
  }

  public boolean isProcessTerminated() {
    return exitCode != null;
  }

  public Integer getExitCode() {
    return exitCode;
  }

  public boolean isSilentlyDestroyOnClose() {
    return false;
  }

  public boolean waitFor() {
    try {
      terminated.await();
      return true;
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  public boolean waitFor(long timeoutMillis) {
    try {
      return terminated.await(timeoutMillis, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }
}
