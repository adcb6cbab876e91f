// Stand-in for the host platform: an alarm with one task: each request runs it once after the delay (a pending run is moved).
package com.intellij.util;

import com.intellij.openapi.Disposable;

public class SingleAlarm extends Alarm {
  private final Runnable myTask;
  private final int myDelay;

  public SingleAlarm(Runnable task, int delay, Disposable parentDisposable) {
    super(ThreadToUse.SWING_THREAD, parentDisposable);
    myTask = task;
    myDelay = delay;
  }

  public SingleAlarm(Runnable task, int delay, Disposable parentDisposable, ThreadToUse threadToUse) {
    super(threadToUse, parentDisposable);
    myTask = task;
    myDelay = delay;
  }

  public void request() {
    cancelAllRequests();
    addRequest(myTask, myDelay);
  }

  public void cancel() {
    cancelAllRequests();
  }
}
